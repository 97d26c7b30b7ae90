/*
 * Console commander event type for a timeout; it carries only its source.
 */
package jp.ixvidor.util.console;

public class ConsoleCommanderTimeoutEvent extends ConsoleCommanderEvent
{
    private static final long serialVersionUID = -7344663244780186905L;

    public ConsoleCommanderTimeoutEvent(Object source)
    {
        super(source);
    }
}
