/*
 * Receives each event a console commander fires, on the firing thread.
 */
package jp.ixvidor.util.console;

public interface ConsoleCommanderListener
{
    public void perform(ConsoleCommanderEvent event);
}
