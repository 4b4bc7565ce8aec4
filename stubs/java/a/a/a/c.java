// Stand-in for the obfuscated event bus class a.a.a.c that com.zt.player calls: a() is the shared bus,
// a(subscriber) tells whether it is registered, a(subscriber, methodName, eventType) registers a method
// by name, b(subscriber) unregisters, c(event) calls the registered methods whose type takes the event.
package a.a.a;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class c {

	private static final c DEFAULT = new c();
	private final List<Object[]> subscriptions = new CopyOnWriteArrayList<Object[]>();

	public static c a() {
		return DEFAULT;
	}

	public boolean a(Object subscriber) {
		for (Object[] s : subscriptions) {
			if (s[0] == subscriber) {
				return true;
			}
		}
		return false;
	}

	public void a(Object subscriber, String methodName, Class<?> eventType) {
		subscriptions.add(new Object[] { subscriber, methodName, eventType });
	}

	public void b(Object subscriber) {
		for (Object[] s : subscriptions) {
			if (s[0] == subscriber) {
				subscriptions.remove(s);
			}
		}
	}

	public void c(Object event) {
		for (Object[] s : subscriptions) {
			Class<?> eventType = (Class<?>) s[2];
			if (eventType.isInstance(event)) {
				try {
					s[0].getClass().getMethod((String) s[1], eventType).invoke(s[0], event);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
	}
}
