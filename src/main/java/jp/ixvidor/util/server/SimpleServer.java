/*
 * Provides an abstract server whose subclasses supply the actual start, send and stop work, while
 * the public methods gate those calls through a state machine in _synchronizer that runs INIT,
 * STARTING, RUNNING, STOPPING and back to INIT. start records the address the subclass really
 * bound, and getServerAddress reports it while the server runs or stops. Calls made in the wrong
 * state simply return without an error. Subclasses report received data and errors through
 * fireRecvData and fireError, which pass them to every registered listener.
 */
package jp.ixvidor.util.server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;

import jp.ixvidor.util.concurrent.StateSynchronizer;

/**
 * サーバ機能を提供する抽象クラスです。<br>
 */
public abstract class SimpleServer {
    /**
     * start moves the server from INIT through STARTING to RUNNING, or back to INIT if startup
     * fails; stop moves it from RUNNING through STOPPING to INIT.
     */
    private enum State {
        INIT, STARTING, RUNNING, STOPPING
    };

    /** サーバスレッド名の標準値です。 */
    public static final String DEFAULT_THREAD_NAME = SimpleServer.class.getName() + ".THREAD";

    /** タイムアウト値の標準値を表します。 */
    public static final long DEFAULT_TIMEOUT = 10000;

    /** 受信データ最大サイズの標準値を表します。 */
    public static final int DEFAULT_MAX_DATA_SIZE = 2097152;

    /**
     * Holds the current State, and send, start, stop and getServerAddress lock it before they
     * touch server resources; a new server starts in INIT.
     */
    private StateSynchronizer<State> _synchronizer = new StateSynchronizer<State>(State.INIT);

    /**
     * The address given to the constructor and handed to performStartProcess; a port of 0, as in
     * the no-argument constructor, leaves the port to the OS.
     */
    private InetSocketAddress _serverAddress = null;

    /**
     * Set from performStartProcess's return value, so with port 0 it carries the real port; it
     * stays null until the first successful start, and stop does not clear it.
     */
    private InetSocketAddress _boundServerAddress = null;

    private String _threadName = DEFAULT_THREAD_NAME;

    /**
     * setMaxDataSize stores any value here without a range check, including zero or negative ones.
     */
    private int _maxDataSize = DEFAULT_MAX_DATA_SIZE;

    /**
     * Used by stop() and as the fallback for non-positive arguments to stop(long); setTimeout
     * keeps it positive.
     */
    private long _timeout = DEFAULT_TIMEOUT;

    /**
     * Every access synchronizes on the list itself, separately from the state lock.
     */
    private ArrayList<SimpleServerListener> _listeners = new ArrayList<SimpleServerListener>();

    /**
     * サーバオブジェクトを作成します。<br>
     * サーバはOS割り当てのポートを使用します。<br>
     */
    public SimpleServer() {
        this(new InetSocketAddress(0));
    }

    /**
     * サーバオブジェクトを作成します。<br>
     * 
     * @param port
     *            サーバがバインドするポート
     */
    public SimpleServer(int port) {
        this(new InetSocketAddress(port));
    }

    /**
     * サーバオブジェクトを作成します。<br>
     * 
     * @param address
     *            サーバがバインドするIPアドレス
     * @param port
     *            サーバがバインドするポート
     */
    public SimpleServer(InetAddress address, int port) {
        this(new InetSocketAddress(address, port));
    }

    /**
     * サーバオブジェクトを作成します。<br>
     * 
     * @param address
     *            サーバがバインドするアドレスとポート
     */
    public SimpleServer(InetSocketAddress address) {
        _serverAddress = address;
    }

    /**
     * データ送信を行う処理の子クラス実装です。<br>
     * <p>
     * 実際のデータ送信処理を行います。<br>
     * このメソッドが呼び出される際には、サーバオブジェクトのロック取得済み状態となっています。また、サーバオブジェクトが開始状態であるこ
     * とには保証されます。<br>
     * </p>
     * 
     * @param data
     *            送信するデータバイト列
     * @param address
     *            送信先のアドレスとポート
     * @throws IOException
     *             送信処理でIOエラーが発生した場合にスローされます
     * @throws RuntimeException
     *             送信処理で想定されていないexceptionが発生した場合にスローされます
     */
    protected abstract void performSendProcess(byte[] data, InetSocketAddress address) throws IOException;

    /**
     * サーバを開始する処理の子クラス実装です。<br>
     * <p>
     * 実際のサーバ開始に必要な処理を行います。<br>
     * このメソッドが呼び出される際には、サーバオブジェクトのロック取得済み状態となっており、サーバオブジェクトが停止中であることが保証されます。
     * </p>
     * 
     * @param address
     *            サーバがバインドするIPアドレスとポート
     * @return サーバが実際にバインドしたアドレスとポート
     * @throws IOException
     *             サーバ開始処理でIOエラーが発生した場合にスローされます
     * @throws RuntimeException
     *             サーバ開始処理で想定されていないexceptionが発生した場合にスローされます
     */
    protected abstract InetSocketAddress performStartProcess(InetSocketAddress address) throws IOException;

    /**
     * サーバを停止する処理の子クラス実装です。<br>
     * <p>
     * 実際のサーバ停止に必要な処理を行います。<br>
     * このメソッドが呼び出される際には、サーバオブジェクトのロック取得済み状態となっており、サーバオブジェクトが開始中であること保証されます。
     * </p>
     * 
     * @param timeout
     *            停止処理待機のタイムアウト(msec)
     * @throws RuntimeException
     *             サーバ停止処理で想定されていないexceptionが発生した場合にスローされます
     */
    protected abstract void performStopProcess(long timeout);

    /**
     * データを送信します。<br>
     * 
     * @param data
     *            送信するデータバイト列
     * @param address
     *            送信先のIPアドレス
     * @param port
     *            送信先のポート
     * @throws IOException
     *             送信処理でIOエラーが発生した場合にスローされます
     */
    public void send(byte[] data, InetAddress address, int port) throws IOException {
        send(data, new InetSocketAddress(address, port));
    }

    /**
     * データを送信します。<br>
     * 
     * @param data
     *            送信するデータバイト列
     * @param address
     *            送信先のアドレスとポート
     * @throws IOException
     *             送信処理でIOエラーが発生した場合にスローされます
     */
    public void send(byte[] data, InetSocketAddress address) throws IOException {
        // Unless the state lock can be taken in RUNNING, for example before start or during stop,
        // the data is dropped and the call returns normally.
        if (!_synchronizer.tryLockState(State.RUNNING)) {
            return;
        }

        try {
            this.performSendProcess(data, address);
        } finally {
            // Runs in finally so the state lock is released even when performSendProcess throws.
            _synchronizer.unlockState();
        }
    }

    /**
     * サーバを開始します。<br>
     * 
     * @throws IOException
     *             サーバ開始処理でIOエラーが発生した場合にスローされます
     */
    public synchronized void start() throws IOException {
        // Only an INIT server can start, so a second start call or a call while the server runs
        // returns quietly.
        if (!_synchronizer.tryLockState(State.INIT)) {
            return;
        }

        try {
            // While the server is STARTING, getServerAddress still returns the configured address,
            // because _boundServerAddress is not yet set.
            _synchronizer.changeState(State.STARTING);
            _boundServerAddress = this.performStartProcess(_serverAddress);
            _synchronizer.changeState(State.RUNNING);
        } catch (IOException exception) {
            // Resetting to INIT before rethrowing lets the caller retry start after a failed bind.
            _synchronizer.changeState(State.INIT);
            throw exception;
        } catch (RuntimeException exception) {
            _synchronizer.changeState(State.INIT);
            throw exception;
        } finally {
            _synchronizer.unlockState();
        }
    }

    /**
     * サーバを停止します。<br>
     */
    public void stop() {
        this.stop(_timeout);
    }

    /**
     * サーバを停止します。<br>
     * 
     * @param timeout
     *            サーバ停止処理のタイムアウト時間(msec)
     */
    public synchronized void stop(long timeout) {
        // A timeout below 1, such as 0 or -5, is replaced by the configured _timeout, which is
        // 10000 msec unless changed.
        if (timeout < 1) {
            timeout = _timeout;
        }

        // Only a RUNNING server can be stopped; other states return without calling
        // performStopProcess.
        if (!_synchronizer.tryLockState(State.RUNNING)) {
            return;
        }

        try {
            _synchronizer.changeState(State.STOPPING);
            this.performStopProcess(timeout);
        } finally {
            // Resetting to INIT in finally lets the server be started again even if
            // performStopProcess throws.
            _synchronizer.changeState(State.INIT);
            _synchronizer.unlockState();
        }
    }

    /**
     * SimpleServerListenerを登録します。<br>
     * 
     * @param listener
     *            登録するSimpleServerListener
     */
    public void addSimpleServerListener(SimpleServerListener listener) {
        synchronized (_listeners) {
            _listeners.add(listener);
        }
    }

    /**
     * 登録済みのSimpleServerListenerを削除します。<br>
     * 
     * @param listener
     *            削除するSimpleServerListener
     */
    public void removeSimpleServerListener(SimpleServerListener listener) {
        synchronized (_listeners) {
            _listeners.remove(listener);
        }
    }

    /**
     * 該当するイベントの発生を登録済みのSimpleServerListenerに通知します。<br>
     * 
     * @param data
     *            受信データバイト列
     * @param address
     *            送信元のアドレスとポート
     * @param serverAddress
     *            サーバのアドレスとポート
     */
    protected void fireRecvData(byte[] data, InetSocketAddress address, InetSocketAddress serverAddress) {
        // Copying the listeners first means the callbacks run outside the list's lock, and a
        // listener may add or remove listeners during its callback without disturbing this loop.
        ArrayList<SimpleServerListener> listeners = new ArrayList<SimpleServerListener>();
        synchronized (_listeners) {
            listeners.addAll(_listeners);
        }

        for (SimpleServerListener listener : listeners) {
            try {
                listener.recvData(data, address, serverAddress);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 該当するイベントの発生を登録済みのSimpleServerListenerに通知します。<br>
     * 
     * @param exception
     *            発生したException
     */
    protected void fireError(Exception exception) {
        // Uses the same copy-then-notify pattern as fireRecvData.
        ArrayList<SimpleServerListener> listeners = new ArrayList<SimpleServerListener>();
        synchronized (_listeners) {
            listeners.addAll(_listeners);
        }

        for (SimpleServerListener listener : listeners) {
            try {
                listener.error(exception);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * サーバのIPアドレスを返します。<br>
     * <p>
     * サーバが開始中の場合は、サーバがbindしているIPアドレスを返します。<br>
     * サーバが開始中でない場合は、引数のコンストラクタで設定されたサーバのアドレスを返します。<br>
     * </p>
     * 
     * @return サーバのIPアドレス
     */
    public InetSocketAddress getServerAddress() {
        // Returns the bound address only in RUNNING or STOPPING; in any other case it returns the
        // constructor address.
        if (!_synchronizer.tryLockState(State.RUNNING, State.STOPPING)) {
            return _serverAddress;
        }

        try {
            return _boundServerAddress;
        } finally {
            _synchronizer.unlockState();
        }
    }

    /**
     * サーバスレッドの名前を返します。<br>
     * 
     * @return サーバスレッドの名前
     */
    public String getThreadName() {
        return _threadName;
    }

    /**
     * サーバスレッドの名前を変更します。<br>
     * サーバが開始中にこのメソッドを呼び出しても、処理に影響の出るタイミングまでに反映されない可能性があります。
     * 
     * @param threadName
     *            サーバスレッドの名前
     */
    public void setThreadName(String threadName) {
        _threadName = threadName;
    }

    /**
     * タイムアウト値を返します。<br>
     * 
     * @return タイムアウト値(msec)
     */
    public long getTimeout() {
        return _timeout;
    }

    /**
     * タイムアウト値を設定します。<br>
     * 
     * @param timeout
     *            タイムアウト値(msec)
     */
    public void setTimeout(long timeout) {
        // Ignores zero or negative values, so the fallback used by stop(long) stays positive.
        if (timeout > 0) {
            _timeout = timeout;
        }
    }

    /**
     * データの最大サイズを返します。<br>
     * 
     * @return データの最大サイズ
     */
    public int getMaxDataSize() {
        return _maxDataSize;
    }

    /**
     * データの最大サイズを設定します。<br>
     * 
     * @param size
     *            データの最大サイズ
     */
    public void setMaxDataSize(int size) {
        _maxDataSize = size;
    }
}
