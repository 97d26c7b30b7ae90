/*
 * Sent to listeners when the commander's input ends or can no longer be read.
 */
package jp.ixvidor.util.console;

public class ConsoleCommanderClosedEvent extends ConsoleCommanderEvent
{
    private static final long serialVersionUID = -6210049980273422948L;

    public ConsoleCommanderClosedEvent(Object source)
    {
        super(source);
    }
}
