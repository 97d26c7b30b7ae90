/*
 * Common base type of the console commander events, which listeners receive through perform.
 */
package jp.ixvidor.util.console;

import java.util.EventObject;

public class ConsoleCommanderEvent extends EventObject
{
    private static final long serialVersionUID = -1450170622059859546L;

    public ConsoleCommanderEvent(Object source)
    {
        super(source);
    }
}
