/*
 * Carries one entered line and the arguments parsed from it. The constructor copies the given
 * collection into its own list, and getArguments returns a fresh copy on each call, so callers
 * that change the returned collection leave the event unchanged.
 */
package jp.ixvidor.util.console;

import java.util.ArrayList;
import java.util.Collection;

public class ConsoleCommanderCommandEvent extends ConsoleCommanderEvent
{
    private static final long serialVersionUID = 9106486738724685226L;

    private String _text = null;
    private ArrayList<String> _arguments = new ArrayList<String>();

    public ConsoleCommanderCommandEvent(String text,
                                        Collection<String> arguments,
                                        Object source)
    {
        super(source);

        _text = text;
        _arguments.addAll(arguments);
    }

    public String getText()
    {
        return _text;
    }

    public Collection<String> getArguments()
    {
        return new ArrayList<String>(_arguments);
    }
}
