package com.sq.DogAdventure;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The start: does Unity's part and no more. It launches MainActivity as Unity's player does, then calls the
 * activity's public methods by name, as the game's scripts do, and prints each call, the log lines (the
 * messages sent to Unity among them, under the tag UnitySendMessage), each toast and each activity started.
 * mvn test -Dtest=UnityHost -Dcalls="Registered Rex rex pw; Login rex pw"
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
	@Test
	public void run() throws Exception {
		// Prints every log line, so the messages sent to Unity appear among them.
		ShadowLog.stream = System.out;
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With no calls property nothing runs. Calls are separated by ";" and their words by
		// whitespace, so a string argument can't hold a space.
		for (String call : System.getProperty("calls", "").split(";")) {
			String[] words = call.trim().split("\\s+");
			// A blank call, as after a trailing ";", splits to [""] and is skipped.
			if (words[0].isEmpty())
				continue;
			System.out.println("> " + call.trim());
			// Counted before the call so that only a toast this call showed is printed.
			int toasts = ShadowToast.shownToastCount();
			try {
				invoke(activity, words);
			} catch (InvocationTargetException e) {
				System.out.println("exception: " + e.getCause());
			}
			if (ShadowToast.shownToastCount() > toasts)
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			// Drains every activity the call started.
			for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; )
				System.out.println("started: " + started);
		}
	}

	private static void invoke(MainActivity activity, String[] words) throws Exception {
		// The first public method with that name and argument count is called; among overloads of
		// equal count, getMethods gives no fixed order.
		for (Method method : MainActivity.class.getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			if (!method.getName().equals(words[0]) || types.length != words.length - 1)
				continue;
			Object[] args = new Object[types.length];
			for (int i = 0; i < types.length; i++)
				args[i] = value(types[i], words[i + 1]);
			method.invoke(activity, args);
			return;
		}
		System.out.println("no method " + words[0] + " with " + (words.length - 1) + " arguments");
	}

	private static Object value(Class<?> type, String word) {
		if (type == int.class || type == Integer.class)
			return Integer.valueOf(word);
		if (type == float.class || type == Float.class)
			return Float.valueOf(word);
		if (type == boolean.class || type == Boolean.class)
			return Boolean.valueOf(word);
		// The word null gives null; any other word is passed as a String, which makes invoke throw
		// and fail the test for a parameter of another type.
		return word.equals("null") ? null : word;
	}
}
