/*
 * Stand-in for the client side of the application server's ACP remote protocol: the bean stubs
 * (zenvizo.server.system.*HomeAcpStub) send each call to the stand-in server (StandInServer, AdminStore).
 */
package zenvizo.standin;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.MalformedURLException;
import java.net.Socket;
import java.rmi.RemoteException;

import zenvizo.util.URLParser;

/**
 * A remote bean proxy. Per call it opens a socket to host:port of the bean address, writes the String
 * "ADMIN", the bean (its interface's simple name), the method name and the arguments, and reads back the
 * result or the exception. Serialization makes results and arguments copies. remove() is local.
 */
public final class AcpCall implements InvocationHandler {
	private final String address;
	private final String bean;
	private final String host;
	private final int port;

	private AcpCall(String address, String bean) throws RemoteException {
		this.address = address;
		this.bean = bean;
		try {
			URLParser url = new URLParser(address);
			host = url.getHost().length() == 0 ? "localhost" : url.getHost();
			if (url.getPort() >= 0) port = url.getPort();
			else if (url.getProtocol().equals("https")) port = 443;
			else if (url.getProtocol().equals("http")) port = 80;
			else throw new MalformedURLException("no port");
		}
		catch (MalformedURLException ex) {
			throw new RemoteException("ERR999 invalid bean address " + address, ex);
		}
	}

	/** A proxy of the remote interface type whose calls go to the stand-in server of address. */
	public static <T> T bean(Class<T> type, String address) throws RemoteException {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				new AcpCall(address, type.getSimpleName())));
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		String name = method.getName();
		if (method.getDeclaringClass() == Object.class) {
			if (name.equals("equals")) return proxy == args[0];
			if (name.equals("hashCode")) return System.identityHashCode(proxy);
			return bean + "@" + address;
		}
		if (name.equals("remove")) return null; // the stand-in beans hold no session
		Object result;
		try (Socket socket = new Socket(host, port)) {
			socket.setSoTimeout(60000);
			ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			out.writeObject("ADMIN");
			out.writeObject(bean);
			out.writeObject(name);
			out.writeObject(args == null ? new Object[0] : args);
			out.flush();
			result = new ObjectInputStream(socket.getInputStream()).readObject();
		}
		catch (IOException | ClassNotFoundException ex) {
			throw new RemoteException("ERR999 " + bean + "." + name + " at " + address + ": " + ex, ex);
		}
		if (result instanceof Throwable) {
			Throwable t = (Throwable)result;
			if (t instanceof RuntimeException || t instanceof Error) throw t;
			for (Class<?> c : method.getExceptionTypes()) {
				if (c.isInstance(t)) throw t;
			}
			throw new RemoteException(t.getMessage(), t);
		}
		return result;
	}
}
