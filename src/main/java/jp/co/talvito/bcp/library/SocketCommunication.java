/*
 * Wraps one TCP client socket to a host. Open saves the target and builds a fresh socket with
 * keep-alive, a 3-second linger and a 10-second read timeout. It then connects with a 5-second
 * limit, retrying once through an explicit name lookup when the first attempt fails. Send and
 * Receive work on the current socket and report failure as 0 instead of throwing, and ReceiveTimer
 * polls for data before reading. Close always drops the socket reference, after which every send
 * or receive returns 0 until Open runs again.
 */
package jp.co.talvito.bcp.library;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Date;

public class SocketCommunication {
	
	// Socketオブジェクトを保持しておく
	protected Socket sock = null;

	protected void finalize() {
		// ソケットを閉じる
		Close();

		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}		

	// Socketオブジェクトの作成
	private boolean NewSockCreate() {

		// 現在のホストに対する接続を閉じてから
		if ( sock != null){
			// A socket that was created but never connected is not closed either, so it is also
			// closed here before being replaced.
			if ( sock.isConnected() || !sock.isClosed()) {
				Close();
			}
		}
		// ソケットを作り直す
		sock = new Socket();

		try {
			// Each option failure below is only logged, so the socket is still used with whatever
			// settings took effect.
			sock.setKeepAlive(true);
		} catch (SocketException e2) {
			e2.printStackTrace();
		}

		// クローズ時に未送信データを最大3秒待つ
		try {
			sock.setSoLinger(true, 3);
		} catch (SocketException e2) {
			e2.printStackTrace();
		}

		// 受信のタイムアウトを設定
		try {
			// Blocking reads give up after SOCKET_SO_TIMEOUT, and Receive turns that timeout into
			// a 0 result.
			sock.setSoTimeout(SOCKET_SO_TIMEOUT);
		} catch (SocketException e1) {
			e1.printStackTrace();
		}
			
		// 受信バッファサイズをログに出力
		try {
			int get_receive_buff_size = sock.getReceiveBufferSize();
			Generate.OutLog("receive_buff_size=" + Integer.toString(get_receive_buff_size));
		} catch (SocketException e1) {
			e1.printStackTrace();
		}
		// 送信バッファサイズをログに出力
		try {
			int get_send_buff_size = sock.getSendBufferSize();
			Generate.OutLog("send_buff_size=" + Integer.toString(get_send_buff_size));
		} catch (SocketException e1) {
			e1.printStackTrace();
		}

		return(true);
	}

	private static final int SOCKET_CONNECT_TIMEOUT = 5000;	// 接続タイムアウト 5s
	private static final int SOCKET_SO_TIMEOUT = 10000;	// 受信タイムアウト 10s
	private static final int TIMEOUT_CHECK_MSEC = 200;	// 受信待ちの確認間隔 200ms
	
	// 再接続用に保存しておく接続先
	private String m_savedHostNameString = null;
	private int m_savedPortNumber = 0;
	
	// サーバーに接続
	public boolean Open(String HostNameString, int PortNumber) {
		
		if (HostNameString == null)

		return (false);
		
		// 保存ホストと保存ポート
		m_savedHostNameString = HostNameString;
		m_savedPortNumber     = PortNumber;
		
		// Every Open makes a new socket, and NewSockCreate closes any previous connection first.
		NewSockCreate ();
		try {
			// If the name cannot be resolved, connect throws UnknownHostException, which falls to
			// the last catch and returns false without the lookup retry.
			sock.connect ( new InetSocketAddress(HostNameString, PortNumber) ,SOCKET_CONNECT_TIMEOUT);

		} catch (ConnectException e1) {
			e1.printStackTrace();
			// 接続できない場合　ホスト名を解決して接続しなおしてみる
			NewSockCreate ();
			return ConnectByHostName( HostNameString, PortNumber );
		} catch (SocketException e1) {
			e1.printStackTrace();
			NewSockCreate ();
			return ConnectByHostName( HostNameString, PortNumber );
		} catch (SocketTimeoutException e1) {
			e1.printStackTrace();
			NewSockCreate ();
			return ConnectByHostName( HostNameString, PortNumber );
		} catch (Exception e1) {
			e1.printStackTrace();
			return(false);
		}
			
		return true ;
	}

	private boolean ConnectByHostName(String HostNameString, int PortNumber) {
		// ホスト名からアドレスを取得して接続を試みる
		try {
			// Resolves the name with InetAddress before connecting; any failure here ends the
			// attempt with false and leaves the socket unconnected.
			InetAddress adr = InetAddress.getByName(HostNameString);
			InetSocketAddress isadr = new InetSocketAddress(adr, PortNumber);
			sock.connect ( isadr, SOCKET_CONNECT_TIMEOUT);
		} catch (ConnectException e1) {
			e1.printStackTrace();
			return (false);
		} catch (SocketException e1) {
			e1.printStackTrace();
			return (false);
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
			return (false);
		} catch (Exception e1) {
			e1.printStackTrace();
			return(false);
		}
		
		return(true);
	}

	// サーバーにデータを送信
	public int Send(byte[] buffer) {

		// 接続状態でないときはリターンする
		if (sock == null) return(0);

		try {
			sock.getOutputStream().write(buffer);
			sock.getOutputStream().flush();
		} catch (IOException e) {
			e.printStackTrace();
			return(0);
		}

		// Reports the full buffer length, since write either sends everything or throws.
		return (buffer.length); // 送信したバイト数
	}

	public int Send(byte[] buffer, int size) {

		// 接続状態でないときはリターンする
		if (sock == null) return(0);

		try {
			sock.getOutputStream().write(buffer, 0, size);
			sock.getOutputStream().flush();
		} catch (IOException e) {
			e.printStackTrace();
			return(0);
		}

		return (size); // 送信したバイト数
	}

	// サーバーからデータを受信
	public int  Receive(byte[] buffer ) {
		
		if (sock == null) return(0);
		
		try {
			// Returns the read count, -1 at end of stream, or 0 on a timeout or error, so a 0
			// result cannot tell a timeout from a failure.
			return(sock.getInputStream().read(buffer));
		} catch (SocketTimeoutException e1) {
			e1.printStackTrace();
			return(0);
		} catch (IOException e1) {
			
			e1.printStackTrace();
			return(0);
		}
	}

	/**
	 * Wall-clock milliseconds, used to measure the ReceiveTimer wait.
	 */
	private static long TickCount() {
		return(new Date().getTime());
	}
	
	public int ReceiveTimer(byte[] buffer, int WaitSecond) {
		// 受信データがくるまでのタイムアウト
		if ( sock == null ) return(0) ;
		
		// 最初のTICKカウントの取得
		
		long timeoutMilisec = WaitSecond * 1000;
		// The wait is polled every TIMEOUT_CHECK_MSEC; with WaitSecond 3, the loop checks
		// available() about 15 times over 3000 ms before giving up.
		long startTick = TickCount() ;
		
		// データがくるまで待つ（WaitSecond秒まで）
		try {
			while ( ( sock.getInputStream().available() <= 0) && ( ( TickCount() - startTick) < timeoutMilisec) &&  !sock.isClosed() ) {
				try {
					Thread.sleep(TIMEOUT_CHECK_MSEC);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// すでにクローズされている
		// そもそもつながってない
		if ( sock.isClosed() || !sock.isConnected()  ) return(-1);

		//タイムアウトしたか
		// そもそもデータが来てない
		int available;
		// Returns -1 for a closed or unconnected socket or when no bytes arrived in time. It reads
		// only once data is already waiting, so the read does not sit out the receive timeout.
		try {
			available = sock.getInputStream().available();
		} catch (IOException e) {
			e.printStackTrace();
			return(-1);
		}
		if ( (available <= 0) ) return(-1) ;
			
		try {
			return(sock.getInputStream().read(buffer));
		} catch (SocketTimeoutException e1) {
			e1.printStackTrace();
			return(0);
		} catch (IOException e1) {
			
			e1.printStackTrace();
			return(-1);
		}
	}


	public int  Receive(byte[] buffer, int size) {
		
		if ( sock == null ) return(0) ;

		try {
			return(sock.getInputStream().read(buffer, 0, size));
		} catch (SocketTimeoutException e1) {
			e1.printStackTrace();
			return(0);
		} catch (IOException e1) {
			
			e1.printStackTrace();
			return(0);
		}
	}

	public int ReceiveTimer(byte[] buffer,  int size, int WaitSecond) {
		
		// 受信データがくるまでのタイムアウト
		if ( sock == null ) return(0) ;
		
		// 最初のTICKカウントの取得
		
		long timeoutMilisec = WaitSecond * 1000;
		long startTick = TickCount() ;
		
		// データがくるまで待つ（WaitSecond秒まで）
		
		try {
			while ( ( sock.getInputStream().available() <= 0) && ( ( TickCount() - startTick) < timeoutMilisec) && !sock.isClosed() ) {
					try {
						Thread.sleep(TIMEOUT_CHECK_MSEC);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
			} // 時間待ちタイムアウトで抜ける
		} catch (SocketException e1) {
			
			// Unlike the one-argument form, a SocketException while polling triggers a reconnect
			// to the host and port saved by the last Open, and the checks below then run against
			// the new socket.
			e1.printStackTrace();
			// 保存しておいた接続先に再接続する
			Open(m_savedHostNameString, m_savedPortNumber);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// すでにクローズされている
		// そもそもつながってない
		if ( sock.isClosed() || !sock.isConnected()  ) return(-1);

		//タイムアウトしたか

		// そもそもデータが来てない
		int available;
		try {
			available = sock.getInputStream().available();
		} catch (IOException e) {
			e.printStackTrace();
			return(-1);
		}
		if ( ( available <= 0 ) ) return(-1) ;

		try {
			return( sock.getInputStream().read(buffer, 0, size) );
		} catch (SocketTimeoutException e1) {
			e1.printStackTrace();
			return(0);
		} catch (IOException e1) {
			
			e1.printStackTrace();
			return(-1);
		}
	}

	// サーバーとの接続を切る
	public void Close() {
		
		try {
			// The finally block nulls sock even when it was already closed or a shutdown throws,
			// so the object always ends in the not-opened state.
			if ( sock == null ) return ;

			try {
				// Output and input are shut down before close, each guarded by its own catch so
				// one failure does not skip the later steps.
				if ( sock.isConnected() ) sock.shutdownOutput();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			try {
				if ( sock.isConnected() ) sock.shutdownInput();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			try {
				if ( !sock.isClosed() ) sock.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} finally {
			sock = null ;
		}
	}

	public boolean getConnected() {
		// 接続の状態を取得
		if ( sock == null ) return(false);
		// isConnected stays true once a connect has succeeded, so this reports whether the current
		// socket ever connected, not whether the peer is still reachable.
		return(sock.isConnected());
	}

}
