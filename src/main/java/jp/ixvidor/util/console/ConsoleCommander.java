/*
 * Reads lines from an input stream on a background thread, splits each line into shell-like
 * arguments and passes them to registered listeners as command events. When input ends or a read
 * fails, it sends a closed event instead and the thread finishes. start creates that thread, and
 * the ReentrantLock guards the thread field, so calling start while a reader is still alive does
 * nothing. Listeners run on the reader thread one after another, in the order they were added.
 */
package jp.ixvidor.util.console;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class ConsoleCommander
{
    // 変数
    private BufferedReader _reader = null;
    private PrintWriter _writer = null;
    /**
     * Printed and flushed before every read; it is empty by default, so no prompt appears.
     */
    private String _prompt = "";
    private ArrayList<ConsoleCommanderListener> _listeners =
            new ArrayList<ConsoleCommanderListener>();
    private Thread _thread = null;
    private ReentrantLock _lock = new ReentrantLock();

    // アクセサ
    public ConsoleCommander()
    {
        _init(System.in, System.out);
    }

    public ConsoleCommander(InputStream input, PrintStream output)
    {
        _init(input, output);
    }

    // 起動・停止関連の操作
    private void _init(InputStream input, PrintStream output)
    {
        _reader = new BufferedReader(new InputStreamReader(input));
        _writer = new PrintWriter(output);
    }

    public void start()
    {
        _lock.lock();

        try
        {
            // A running reader keeps its thread; a new one can start only after _process has
            // cleared this field.
            if(_thread != null)
            {
                return;
            }

            _thread = new Thread(
                    new Runnable()
                    {
                        public void run()
                        {
                            _process();
                        }
                    });

            _thread.start();
        }
        finally
        {
            _lock.unlock();
        }
    }

    // 処理
    public void printMessage(String message)
    {
        _writer.println(message);
        _writer.flush();
    }

    private void _process()
    {
        while(true)
        {
            try
            {
                // The flush makes the prompt visible before readLine blocks, since print writes no
                // line end.
                _writer.print(_prompt);
                _writer.flush();

                String line = _reader.readLine();

                if(line == null)
                {
                    fireConsoleCommanderEvent(new ConsoleCommanderClosedEvent(this));
                    break;
                }

                this._procCommand(line);
            }
            catch(IOException e)
            {
                // The input cannot be read any more, so it counts as ended.
                e.printStackTrace();
                fireConsoleCommanderEvent(new ConsoleCommanderClosedEvent(this));
                break;
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        // The field is cleared under the same lock that start uses, which lets a later start
        // launch a fresh reader.
        _lock.lock();

        try
        {
            _thread = null;
        }
        finally
        {
            _lock.unlock();
        }
    }

    /**
     * Tokenizes the line in four passes: mark separators, cut tokens, strip one pair of outer
     * quotes, then drop escaping backslashes. For example, say "hi there" a\ b gives the arguments
     * say, hi there and a b.
     */
    private void _procCommand(String line)
    {
        boolean[] seps = new boolean[line.length()];
        boolean escapeFlag = false;
        boolean singleFlag = false;
        boolean doubleFlag = false;

        // A space is a separator only when it is not escaped and not inside single or double
        // quotes, and a quote of one kind inside the other kind counts as plain text. Quote marks
        // and backslashes stay in the text here; later passes remove them.
        for(int i = 0; i < line.length(); i++)
        {
            if(escapeFlag)
            {
                seps[i] = false;
                escapeFlag = false;
            }
            else if(line.charAt(i) == '\\')
            {
                seps[i] = false;
                escapeFlag = true;
            }
            else if(!doubleFlag && (line.charAt(i) == '\''))
            {
                seps[i] = false;
                singleFlag = !singleFlag;
            }
            else if(!singleFlag && (line.charAt(i) == '"'))
            {
                seps[i] = false;
                doubleFlag = !doubleFlag;
            }
            else if(!singleFlag && !doubleFlag && (line.charAt(i) == ' '))
            {
                seps[i] = true;
            }
            else
            {
                seps[i] = false;
            }
        }

        ArrayList<String> args = new ArrayList<String>();

        // Each token is a maximal run of non-separator characters. Consecutive spaces produce
        // empty runs, which are skipped, so an empty or all-space line yields no arguments.
        for(int i = 0, j; i < line.length(); i = j + 1)
        {
            for(j = i; (j < line.length()) && !seps[j]; j++)
            {
            }

            if(i != j)
            {
                args.add(line.substring(i, j));
            }
        }

        // A quote is removed only when it is the first character of a token, together with a
        // matching one at its end. A token like a"b c" keeps its quotes because it does not start
        // with one.
        for(int i = 0; i < args.size(); i++)
        {
            String arg = args.get(i);
            boolean startFlag = false;
            boolean endFlag = false;

            if((arg.length() >= 1) && (arg.charAt(0) == '\'' || arg.charAt(0) == '"'))
            {
                startFlag = true;

                if((arg.length() >= 2) && (arg.charAt(arg.length() - 1) == arg.charAt(0)))
                {
                    endFlag = true;
                }
            }

            if(startFlag)
            {
                arg = arg.substring(1);
            }

            if(endFlag)
            {
                arg = arg.substring(0, arg.length() - 1);
            }

            args.set(i, arg);
        }

        for(int i = 0; i < args.size(); i++)
        {
            String arg = args.get(i);
            // len counts the backslashes that act as escapes, which is how many characters the
            // result loses; an escaped backslash pair counts once and leaves one backslash.
            int len = 0;
            escapeFlag = false;

            for(int j = 0; j < arg.length(); j++)
            {
                if(escapeFlag)
                {
                    escapeFlag = false;
                }
                else if(arg.charAt(j) == '\\')
                {
                    len++;
                    escapeFlag = true;
                }
            }

            if(len != 0)
            {
                char[] chr = new char[arg.length() - len];
                int k = 0;
                escapeFlag = false;

                // Each escaping backslash is dropped and the character after it is kept as it is;
                // a trailing backslash with nothing after it is simply dropped.
                for(int j = 0; j < arg.length(); j++)
                {
                    if(escapeFlag)
                    {
                        chr[k] = arg.charAt(j);
                        k++;
                        escapeFlag = false;
                    }
                    else if(arg.charAt(j) == '\\')
                    {
                        escapeFlag = true;
                    }
                    else
                    {
                        chr[k] = arg.charAt(j);
                        k++;
                    }
                }

                args.set(i, new String(chr));
            }
        }

        // The event carries both the raw line and the parsed arguments, and it is sent even when
        // no arguments were found.
        fireConsoleCommanderEvent(
                new ConsoleCommanderCommandEvent(line, args, this));
    }

    // コンソールリスナ
    public void addConsoleCommanderListener(ConsoleCommanderListener listener)
    {
        _listeners.add(listener);
    }

    public void removeConsoleCommanderListener(ConsoleCommanderListener listener)
    {
        _listeners.remove(listener);
    }

    protected void fireConsoleCommanderEvent(ConsoleCommanderEvent event)
    {
        // Iterating over a copy lets a listener add or remove listeners inside perform without
        // disturbing this loop. If one listener throws, its exception is printed and the remaining
        // listeners still run.
        for(ConsoleCommanderListener listener : new ArrayList<ConsoleCommanderListener>(_listeners))
        {
            try
            {
                listener.perform(event);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public String getPrompt()
    {
        return _prompt;
    }

    public void setPrompt(String prompt)
    {
        _prompt = prompt;
    }
}
