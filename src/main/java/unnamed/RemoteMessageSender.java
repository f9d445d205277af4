/*
 * Binder interface with one call that sends a string to another process and may throw
 * RemoteException.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * 跨进程发送消息的接口
 */
public interface RemoteMessageSender extends IInterface 
{
	void sendMessage(String message) throws RemoteException;
}
