package com.ca.intertest.tests;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.ui.PlatformUI;
import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.MultipleFailureException;
import org.junit.runners.model.Statement;

/**
 * The errors the plug-in (com.ca.intertest, com.ca.testingtools) logs to the platform log during the run: TestApplication
 * listens from the first test on and applies this rule to every test and class, which fails the test during which
 * an error was logged (errors logged between tests fail the class). A test that provokes an error on purpose names
 * it first with {@link #expect(Class)} or {@link #expect(String)}.
 */
public class LoggedErrors implements ILogListener, TestRule {

	static final LoggedErrors INSTANCE = new LoggedErrors();

	private static final String[] BUNDLES = { "com.ca.intertest", "com.ca.testingtools" };

	private final List<IStatus> logged = new ArrayList<>();
	private final List<IStatus> outsideTests = new ArrayList<>();
	private final List<Predicate<IStatus>> expected = new ArrayList<>();

	/** The running test provokes an error with this exception (or a cause of that type). */
	public static void expect(Class<? extends Throwable> type) {
		INSTANCE.allow(status -> {
			for (Throwable e = status.getException(); e != null; e = e.getCause())
				if (type.isInstance(e))
					return true;
			return false;
		});
	}

	/** The running test provokes an error whose message holds this text. */
	public static void expect(String message) {
		INSTANCE.allow(status -> String.valueOf(status.getMessage()).contains(message));
	}

	private synchronized void allow(Predicate<IStatus> error) {
		expected.add(error);
	}

	@Override
	public synchronized void logging(IStatus status, String plugin) {
		if (status.getSeverity() == IStatus.ERROR && byThePlugin(status) && expected.stream().noneMatch(e -> e.test(status)))
			logged.add(status);
	}

	private static boolean byThePlugin(IStatus status) {
		for (String bundle : BUNDLES)
			if (String.valueOf(status.getPlugin()).startsWith(bundle) || String.valueOf(status.getMessage()).contains(bundle))
				return true;
		for (Throwable e = status.getException(); e != null; e = e.getCause())
			for (StackTraceElement frame : e.getStackTrace())
				for (String bundle : BUNDLES)
					if (frame.getClassName().startsWith(bundle + ".") && !frame.getClassName().startsWith(BUNDLES[0] + ".tests."))
						return true;
		return false;
	}

	/** The errors logged since the last call. */
	private synchronized List<IStatus> take() {
		List<IStatus> list = new ArrayList<>(logged);
		logged.clear();
		return list;
	}

	@Override
	public Statement apply(Statement base, Description description) {
		return new Statement() {
			@Override
			public void evaluate() throws Throwable {
				List<Throwable> failures = new ArrayList<>();
				synchronized (LoggedErrors.this) {
					outsideTests.addAll(take());
					expected.clear();
				}
				try {
					base.evaluate();
				} catch (Throwable e) {
					failures.add(e);
				}
				// what the test left for the display thread to do runs before its errors are counted
				if (PlatformUI.isWorkbenchRunning())
					PlatformUI.getWorkbench().getDisplay().syncExec(() -> { });
				List<IStatus> errors;
				synchronized (LoggedErrors.this) {
					if (description.isSuite()) {
						outsideTests.addAll(take());
						errors = new ArrayList<>(outsideTests);
						outsideTests.clear();
					} else
						errors = take();
					expected.clear();
				}
				if (!errors.isEmpty())
					failures.add(failure(errors, description.isSuite() ? "outside its tests" : "during the test"));
				MultipleFailureException.assertEmpty(failures);
			}
		};
	}

	private static AssertionError failure(List<IStatus> errors, String when) {
		StringBuilder text = new StringBuilder("the plug-in logged " + errors.size() + " error(s) " + when + ":");
		for (IStatus status : errors)
			text.append("\n  ").append(status.getPlugin()).append(": ").append(status.getMessage())
					.append(status.getException() == null ? "" : " (" + status.getException() + ")");
		AssertionError error = new AssertionError(text.toString());
		if (errors.get(0).getException() != null)
			error.initCause(errors.get(0).getException());
		return error;
	}
}
