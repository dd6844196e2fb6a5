package com.ca.intertest.tests;

import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.junit.internal.TextListener;
import org.junit.rules.TestRule;
import org.junit.runner.Computer;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.Runner;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.RunnerBuilder;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Application com.ca.intertest.tests.app: runs the IDE workbench (org.eclipse.ui.ide.workbench) and, once its
 * window is up, the JUnit classes *Test of this bundle in a thread of their own, each test failing when the plug-in
 * logged an error during it (LoggedErrors); then prints
 * "N passed, N failed", closes the workbench and returns 0 when all passed, 1 otherwise (the JVM's exit code).
 */
public class TestApplication implements IApplication {

	/**
	 * The workbench gets three minutes to open a window, polled every 250 ms.
	 */
	private static final long STARTUP_TIMEOUT_MS = 180_000;

	/**
	 * This is written by the tests thread and read in start once the workbench returns, hence
	 * volatile.
	 */
	private volatile Integer exitCode;

	@Override
	public Object start(IApplicationContext context) throws Exception {
		// The IDE workbench application's class comes from its extension. Its start runs on this
		// thread and returns only when the workbench closes.
		IConfigurationElement run = Platform.getExtensionRegistry()
				.getExtension(Platform.PI_RUNTIME, Platform.PT_APPLICATIONS, "org.eclipse.ui.ide.workbench")
				.getConfigurationElements()[0].getChildren("run")[0];
		IApplication workbench = (IApplication) run.createExecutableExtension("class");
		// A daemon thread, so a test thread still running cannot keep the JVM alive after the
		// workbench closes.
		Thread tests = new Thread(this::runTests, "InterTest tests");
		tests.setDaemon(true);
		tests.start();
		workbench.start(context);
		// If the value is still null, the tests never finished, and that counts as a failure.
		return exitCode == null ? Integer.valueOf(1) : exitCode;
	}

	@Override
	public void stop() {
	}

	private void runTests() {
		IWorkbench workbench = waitForWorkbench();
		if (workbench == null) {
			System.out.println("The workbench did not open within " + STARTUP_TIMEOUT_MS / 1000 + " s");
			System.out.println("0 passed, 1 failed");
			exitCode = 1;
			return;
		}
		// This starts at 1 so that a throwable escaping the run counts as a failure.
		int failed = 1;
		try {
			JUnitCore junit = new JUnitCore();
			junit.addListener(new TextListener(System.out));
			// Registered before any test runs. LoggedErrors is also added as a class rule, so
			// errors logged in class set-up and teardown fail too.
			Platform.addLogListener(LoggedErrors.INSTANCE);
			Result result = junit.run(new Computer() {
				@Override
				protected Runner getRunner(RunnerBuilder builder, Class<?> testClass) throws Throwable {
					return new BlockJUnit4ClassRunner(testClass) {
						@Override
						protected List<TestRule> getTestRules(Object target) {
							List<TestRule> rules = super.getTestRules(target);
							rules.add(LoggedErrors.INSTANCE);
							return rules;
						}

						@Override
						protected List<TestRule> classRules() {
							List<TestRule> rules = super.classRules();
							rules.add(LoggedErrors.INSTANCE);
							return rules;
						}
					};
				}
			}, testClasses());
			failed = result.getFailureCount();
			System.out.println((result.getRunCount() - failed) + " passed, " + failed + " failed"
					+ (result.getIgnoreCount() > 0 ? ", " + result.getIgnoreCount() + " skipped" : ""));
		} catch (Throwable e) {
			e.printStackTrace(System.out);
			System.out.println("0 passed, 1 failed");
		}
		// exitCode must be set before the close, because start returns it as soon as the workbench
		// stops.
		exitCode = failed == 0 ? 0 : 1;
		workbench.getDisplay().asyncExec(workbench::close);
	}

	/** The workbench once its first window is open, or null after the timeout. */
	private static IWorkbench waitForWorkbench() {
		long end = System.currentTimeMillis() + STARTUP_TIMEOUT_MS;
		while (System.currentTimeMillis() < end) {
			if (PlatformUI.isWorkbenchRunning()) {
				IWorkbench workbench = PlatformUI.getWorkbench();
				boolean[] up = new boolean[1];
				// The workbench's state is read on the UI thread.
				workbench.getDisplay().syncExec(() -> up[0] = !workbench.isStarting()
						&& workbench.getWorkbenchWindowCount() > 0);
				if (up[0])
					return workbench;
			}
			try {
				Thread.sleep(250);
			} catch (InterruptedException e) {
				// An interruption ends the wait as a time-out.
				return null;
			}
		}
		return null;
	}

	/**
	 * The classes *Test of this bundle, WorkbenchStartTest first: it checks the log as the start left it;
	 * WorkbenchStopTest last: it stops the plug-in.
	 */
	private Class<?>[] testClasses() throws ClassNotFoundException {
		Bundle bundle = FrameworkUtil.getBundle(getClass());
		List<Class<?>> classes = new ArrayList<>();
		// findEntries returns null when nothing matches, hence the null check below.
		Enumeration<URL> entries = bundle.findEntries("/", "*Test.class", true);
		while (entries != null && entries.hasMoreElements()) {
			String path = entries.nextElement().getPath();
			// For example, "/com/ca/intertest/tests/XTest.class" becomes
			// "com.ca.intertest.tests.XTest".
			classes.add(bundle.loadClass(path.substring(1, path.length() - ".class".length()).replace('/', '.')));
		}
		// false sorts before true. WorkbenchStartTest alone has false as its first key, so it
		// comes first; WorkbenchStopTest alone has true as its second key, so it comes last. The
		// rest are ordered by name.
		classes.sort(Comparator.comparing((Class<?> c) -> c != WorkbenchStartTest.class)
				.thenComparing(c -> c == WorkbenchStopTest.class).thenComparing(Class::getName));
		return classes.toArray(new Class<?>[0]);
	}
}
