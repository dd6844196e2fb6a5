package com.ca.intertest.tests;

import static com.ca.intertest.tests.BreakpointJobsTest.ui;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.osgi.service.debug.DebugOptions;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISources;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.browser.AbstractWebBrowser;
import org.eclipse.ui.browser.AbstractWorkbenchBrowserSupport;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.junit.After;
import org.junit.Test;
import org.osgi.framework.BundleContext;

import com.ca.intertest.IntertestPlugin;
import com.ca.intertest.common.Messages;
import com.ca.intertest.debug.CVMI;
import com.ca.intertest.debug.CVMO;
import com.ca.intertest.debug.SignonMessage;
import com.ca.intertest.dialogs.UserLogon;
import com.ca.intertest.handlers.DeleteServer;
import com.ca.intertest.server.CICSConnection;
import com.ca.intertest.server.CICSServer;
import com.ca.intertest.server.FileConnection;
import com.ca.intertest.server.FileServer;
import com.ca.intertest.server.ServerElement;
import com.ca.intertest.server.ServerList;
import com.ca.intertest.tools.HexUtil;
import com.ca.intertest.tools.INQSYSMessage;
import com.ca.intertest.tools.ITSecurityException;
import com.ca.intertest.ui.actions.ManageServerAction;
import com.ca.intertest.ui.actions.RefreshServerAction;
import com.ca.intertest.ui.actions.ResetServerPasswordAction;
import com.ca.intertest.ui.actions.UpdateServerAction;
import com.ca.intertest.ui.views.server.ServerView;
import com.ca.intertest.wizards.ServerExportWizard;
import com.ca.intertest.wizards.ServerImportWizard;
import com.ca.intertest.wizards.ServerWizard;
import com.ca.testingtools.common.TTException;
import com.ca.testingtools.core.TTServer;
import com.ca.testingtools.ui.dialogs.LogonDialog;

/**
 * Server management against the debug server stand-in (STANDIN-CICS 127.0.0.1:47111,
 * STANDIN-WEB 127.0.0.1:47180). Servers made here are named JTS-* and removed afterwards.
 */
public class ServerTest {

	private static final String HOST = "127.0.0.1";
	private static final int CICS_PORT = 47111, WEB_PORT = 47180;
	private static final String USER = "ITUSER", PASSWORD = "ITPASS1";
	private static final String AVAILABLE = Messages.ServiceConnection_2;

	private final ServerList list = ServerList.getInstance();

	@After
	public void removeOwnServers() {
		for (ServerElement server : new ArrayList<>(list.getServerElements()))
			if (server.getName().startsWith("JTS-"))
				list.removeServerElement(server);
		ServerList.save();
	}

	/** Server view: the view lists the servers of the list with the status its status checks found. */
	@Test
	public void serverViewShowsListAndLiveStatus() throws Exception {
		ServerView view = serverView();
		for (String name : new String[] { "STANDIN-CICS", "STANDIN-WEB" })
			waitFor(name + " shown as available", () -> AVAILABLE.equals(ui(() -> row(view, name, 0))));
		assertEquals(Messages.ServerView_cics_region, ui(() -> row(view, "STANDIN-CICS", 5)));
		assertEquals(Messages.ServerView_intertest_server, ui(() -> row(view, "STANDIN-WEB", 5)));
	}

	/**
	 * Add servers: the add-server wizard's finish path adds a CICS region and a web server, checks their
	 * status, saves the list; the user ids of both survive a reload of the saved list.
	 * A duplicate name keeps Finish disabled.
	 */
	@Test
	public void addServersThroughWizard() throws Exception {
		finishWizard(new ServerWizard(), page -> {
			List<Text> texts = widgets(page, Text.class);
			texts.get(0).setText("JTS-ADDCICS");
			texts.get(1).setText(HOST);
			texts.get(2).setText(Integer.toString(CICS_PORT));
			check(page, Messages.ServerWizardPage_CICS_Server);
			check(page, Messages.ServerWizardPage_3);
			texts.get(3).setText("JTSUSER");
		});
		finishWizard(new ServerWizard(), page -> {
			List<Text> texts = widgets(page, Text.class);
			texts.get(0).setText("JTS-ADDWEB");
			texts.get(1).setText(HOST);
			texts.get(2).setText(Integer.toString(WEB_PORT));
			texts.get(3).setText("JTSWEB");
		});
		ServerElement cics = list.getServer("JTS-ADDCICS"), web = list.getServer("JTS-ADDWEB");
		assertTrue(cics instanceof CICSServer && ((CICSServer) cics).isSecurityEnabled());
		assertTrue(web instanceof FileServer);
		assertNotNull("web server without its TTServer", list.getInterTestServerByName("JTS-ADDWEB"));
		waitFor("status of the new servers", () -> AVAILABLE.equals(cics.getStatusText())
				&& AVAILABLE.equals(web.getStatusText()));
		IMemento saved = savedServer("JTS-ADDCICS");
		assertNotNull("new server not saved", saved);
		assertEquals(Integer.valueOf(CICS_PORT), saved.getInteger("Port"));
		assertEquals("user id after reload", "JTSUSER", new CICSServer(saved).getUser());
		assertEquals("web user id after reload", "JTSWEB", new FileServer(savedServer("JTS-ADDWEB")).getUser());

		ServerWizard duplicate = new ServerWizard();
		assertFalse("duplicate name accepted", ui(() -> {
			WizardDialog dialog = new WizardDialog(shell(), duplicate);
			dialog.create();
			widgets(page(dialog.getShell()), Text.class).get(0).setText("JTS-ADDWEB");
			boolean complete = duplicate.getPages()[0].isPageComplete();
			dialog.close();
			return complete;
		}));
	}

	/** Update a server: Update Server (double-click) changes name and port; the list, its file and the TTServer follow. */
	@Test
	public void updateServerThroughAction() throws Exception {
		FileServer server = new FileServer("JTS-UPD", HOST, 1);
		list.addServerElement(server);
		UpdateServerAction action = new UpdateServerAction();
		ServerView view = serverView();
		ui(() -> {
			action.init(view);
			action.selectionChanged(null, new StructuredSelection(server));
			return null;
		});
		display().asyncExec(() -> action.run(null));
		Shell shell = waitShell(WizardDialog.class);
		ui(() -> {
			List<Text> texts = widgets(page(shell), Text.class);
			texts.get(0).setText("JTS-UPDATED");
			texts.get(2).setText(Integer.toString(WEB_PORT));
			press(shell, IDialogConstants.FINISH_LABEL);
			return null;
		});
		waitFor("wizard closed", () -> ui(shell::isDisposed));
		assertEquals("JTS-UPDATED", server.getName());
		assertEquals(WEB_PORT, server.getPort());
		TTServer tt = list.getInterTestServerByName("JTS-UPDATED");
		assertNotNull("TTServer not renamed", tt);
		assertNotNull("updated server not saved", savedServer("JTS-UPDATED"));
		assertNull(savedServer("JTS-UPD"));
		waitFor("status after update", () -> AVAILABLE.equals(server.getStatusText()));
	}

	/** Delete a server: Delete asks first; No keeps the server, Yes removes it, its TTServer and (on save) its entry. */
	@Test
	public void deleteServerAsksThenRemoves() throws Exception {
		FileServer server = new FileServer("JTS-DEL", HOST, WEB_PORT);
		list.addServerElement(server);
		ServerList.save();
		assertNotNull(savedServer("JTS-DEL"));
		for (String answer : new String[] { IDialogConstants.NO_LABEL, IDialogConstants.YES_LABEL }) {
			display().asyncExec(() -> {
				EvaluationContext context = new EvaluationContext(null, new Object());
				context.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME, new StructuredSelection(server));
				context.addVariable(ISources.ACTIVE_SHELL_NAME, shell());
				try {
					new DeleteServer().execute(new ExecutionEvent(null, Collections.emptyMap(), null, context));
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			Shell question = waitShell(MessageDialog.class);
			ui(() -> press(question, answer));
			waitFor("question closed", () -> ui(question::isDisposed));
			assertEquals(answer, answer.equals(IDialogConstants.NO_LABEL), list.getServerElements().contains(server));
		}
		assertNull(list.getInterTestServerByName("JTS-DEL"));
		ServerList.save();
		assertNull("deleted server still saved", savedServer("JTS-DEL"));
	}

	/**
	 * Reset credentials: after Reset Server Password the next signon asks for the credentials; they are kept
	 * (password enciphered) under the server's configuration keys and the stand-in accepts them.
	 */
	@Test
	public void resetCredentialsAsksAtNextSignon() throws Exception {
		CICSServer server = new CICSServer("JTS-CRED", HOST, CICS_PORT);
		server.setSecurityEnabled(true);
		list.addServerElement(server);
		ResetServerPasswordAction reset = new ResetServerPasswordAction();
		Action action = new Action() {
		};
		reset.selectionChanged(action, new StructuredSelection(server));
		assertTrue(action.isEnabled());
		reset.run(action);

		CompletableFuture<CVMO> signon = CompletableFuture.supplyAsync(() -> signon(server));
		Shell logon = waitShell(UserLogon.class);
		ui(() -> {
			List<Text> texts = widgets(logon, Text.class);
			texts.removeIf(text -> !text.getEditable());
			texts.get(0).setText(USER);
			texts.get(1).setText(PASSWORD);
			check(logon, Messages.UserLogon_8);
			press(logon, IDialogConstants.OK_LABEL);
			return null;
		});
		CVMO cvmo = signon.get();
		assertEquals(cvmo.getErrorMessage(), 0, cvmo.getErrorLevel());
		assertEquals(48, cvmo.getMessage(1).getMessageID());
		ScopedPreferenceStore store = new ScopedPreferenceStore(ConfigurationScope.INSTANCE, "com.ca.intertest");
		String prefix = server.getUUIDString() + "_";
		assertEquals(USER, store.getString(prefix + "UserID"));
		assertTrue(store.getBoolean(prefix + "SAVE_PASSWD"));
		assertFalse(PASSWORD.equals(store.getString(prefix + "Password")));
		assertEquals(PASSWORD, HexUtil.decryptPassword(USER, store.getString(prefix + "Password")));

	}

	/** Reset web credentials: after a logon, Reset Server Password makes the next request ask again. */
	@Test
	public void resetWebCredentialsAsksAtNextRequest() throws Exception {
		FileServer server = new FileServer("JTS-WEBRESET", HOST, WEB_PORT);
		list.addServerElement(server);
		assertEquals(0, listMembers(server, PASSWORD).getErrorLevel());
		ResetServerPasswordAction reset = new ResetServerPasswordAction();
		reset.selectionChanged(new Action() {
		}, new StructuredSelection(server));
		reset.run(null);
		CVMO members = listMembers(server, PASSWORD);
		assertEquals(members.getErrorMessage(), 0, members.getErrorLevel());
		assertEquals(USER, server.getUser());
	}

	/** Refused web password: a password the server refuses fails the logon with the server's reason. */
	@Test
	public void webServerRefusedPasswordSaysWhy() throws Exception {
		FileServer server = new FileServer("JTS-WEBREFUSED", HOST, WEB_PORT);
		list.addServerElement(server);
		LoggedErrors.expect("Signon refused for user " + USER);
		try {
			listMembers(server, "WRONGPW");
			fail("refused password accepted");
		} catch (ITSecurityException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Signon refused for user " + USER));
		}
	}

	/** Refresh and server down: Refresh re-checks every server; a closed port shows "Not available: ...". */
	@Test
	public void refreshShowsServerDown() throws Exception {
		FileServer server = new FileServer("JTS-DOWN", HOST, closedPort());
		list.addServerElement(server);
		ServerView view = serverView();
		RefreshServerAction refresh = new RefreshServerAction();
		refresh.run(null);
		String down = Messages.ServiceConnection_3.trim();
		waitFor("status of a closed port", () -> server.getStatusText().startsWith(down));
		waitFor("row of a closed port", () -> ui(() -> row(view, "JTS-DOWN", 0)).startsWith(down));
		server.setPort(WEB_PORT);
		refresh.run(null);
		waitFor("status after refresh", () -> AVAILABLE.equals(server.getStatusText()));
	}

	/** Start/stop a server outside old-admin mode: Start/Stop only says to stop an active server (start a stopped one) on the host. */
	@Test
	public void manageServerOutsideOldAdminOnlyTells() throws Exception {
		assertFalse(IntertestPlugin.getDefault().isOldAdmin());
		for (int port : new int[] { WEB_PORT, closedPort() }) {
			FileServer server = new FileServer("JTS-MANAGE" + port, HOST, port);
			list.addServerElement(server);
			ManageServerAction action = new ManageServerAction();
			action.selectionChanged(new Action() {
			}, new StructuredSelection(server));
			display().asyncExec(() -> action.run(null));
			Shell info = waitShell(MessageDialog.class);
			String verb = port == WEB_PORT ? Messages.ManageServerAction_stop : Messages.ManageServerAction_start;
			String text = String.format(Messages.ManageServerAction_3, verb, verb.toUpperCase());
			assertTrue(text, ui(() -> widgets(info, Label.class).stream().anyMatch(label -> text.equals(label.getText()))));
			ui(() -> {
				widgets(info, Button.class).get(0).notifyListeners(SWT.Selection, new Event());
				return null;
			});
			waitFor("message closed", () -> ui(info::isDisposed));
		}
	}

	/**
	 * Import a server list: the import wizard reads a server list file and adds its servers to the list and its file;
	 * a file that is no XML fails the import and leaves the list's file as it was.
	 */
	@Test
	public void importServerList() throws Exception {
		File file = File.createTempFile("jts-import", ".xml");
		file.deleteOnExit();
		Files.writeString(file.toPath(), "<Intertest>");
		LoggedErrors.expect(WorkbenchException.class);
		display().asyncExec(() -> new WizardDialog(shell(), new ServerImportWizard()).open());
		Shell wizard = waitShell(WizardDialog.class);
		ui(() -> {
			widgets(page(wizard), Combo.class).get(0).setText(file.getPath());
			press(wizard, IDialogConstants.FINISH_LABEL);
			assertFalse("import of a file that is no XML finished", wizard.isDisposed());
			return press(wizard, IDialogConstants.CANCEL_LABEL);
		});
		assertNotNull("servers of the list lost", savedServer("STANDIN-WEB"));
		Files.writeString(file.toPath(), "<Intertest DEFAULT_SERVER_PORT=\"47180\"><Server Name=\"JTS-IMPORTED\" Host=\""
				+ HOST + "\" Port=\"47111\" CICS_SERVER=\"true\" Default_Server=\"false\" UUID=\"" + UUID.randomUUID()
				+ "\" CICS_SECURITY=\"false\"/></Intertest>");
		finishWizard(new ServerImportWizard(), page -> widgets(page, Combo.class).get(0).setText(file.getPath()));
		assertTrue(list.getServer("JTS-IMPORTED") instanceof CICSServer);
		assertNotNull("imported server not saved", savedServer("JTS-IMPORTED"));
		assertNotNull("servers of the list lost", savedServer("STANDIN-WEB"));
	}

	/** Export the server list: the export wizard writes the list to the chosen file, replacing an existing one after asking. */
	@Test
	public void exportServerList() throws Exception {
		File file = File.createTempFile("jts-export", ".xml");
		file.deleteOnExit();
		Files.writeString(file.toPath(), "old");
		IWizard wizard = new ServerExportWizard();
		((ServerExportWizard) wizard).init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		display().asyncExec(() -> new WizardDialog(shell(), wizard).open());
		Shell shell = waitShell(WizardDialog.class);
		ui(() -> {
			widgets(page(shell), Combo.class).get(0).setText(file.getPath());
			display().asyncExec(() -> press(shell, IDialogConstants.FINISH_LABEL));
			return null;
		});
		Shell question = waitShell(MessageDialog.class);
		ui(() -> {
			for (Button button : widgets(question, Button.class))
				if (!button.getText().equals(IDialogConstants.CANCEL_LABEL))
					return press(question, button.getText());
			return null;
		});
		waitFor("wizard closed", () -> ui(shell::isDisposed));
		XMLMemento exported = XMLMemento.createReadRoot(new FileReader(file));
		List<String> names = new ArrayList<>();
		for (IMemento child : exported.getChildren("Server"))
			names.add(child.getString("Name"));
		assertTrue(names.toString(), names.contains("STANDIN-CICS") && names.contains("STANDIN-WEB"));
	}

	/** Pre-installed server list: on a first run (no server file) the list of the ServerFilename folder is installed. */
	@Test
	public void preInstalledServerList() throws Exception {
		ServerElement cics = list.getServer("STANDIN-CICS");
		assertTrue(cics instanceof CICSServer && ((CICSServer) cics).isSecurityEnabled());
		assertTrue(list.getServer("STANDIN-WEB") instanceof FileServer);
		assertNotNull(list.getInterTestServerByName("STANDIN-WEB"));

		File file = list.getPropertyFile();
		File kept = new File(file.getPath() + ".jts");
		assertTrue(file.renameTo(kept));
		try {
			ServerList.load();
			assertTrue("pre-installed list not copied", file.exists());
			assertNotNull(savedServer("STANDIN-CICS"));
		} finally {
			Files.move(kept.toPath(), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/**
	 * Availability check: the availability check on a server nobody has logged on to asks for the credentials
	 * and asks the stand-in's web front; refused credentials make it fail.
	 */
	@Test
	public void availabilityCheck() throws Exception {
		assertTrue(isEnabled("JTS-CONF", PASSWORD).get());
		try {
			isEnabled("JTS-CONFBAD", "WRONGPW").get();
			fail("availability without configuration");
		} catch (ExecutionException e) {
			assertTrue(e.getCause().toString(), e.getCause() instanceof TTException); // CAVHCONF could not be obtained
		}
	}

	/** Start/stop a server in old-admin mode: Start/Stop on an active server asks and stops it (a stand-in of its own). */
	@Test
	public void stopServerInOldAdminMode() throws Exception {
		File standin = new File(IntertestPlugin.getDefault().getBundle().getBundleContext().getProperty("ServerFilename")).getParentFile();
		Properties settings = new Properties();
		try (FileReader reader = new FileReader(new File(standin, "server.properties"))) {
			settings.load(reader);
		}
		int port = closedPort();
		settings.setProperty("cics.port", Integer.toString(port));
		settings.setProperty("http.port", Integer.toString(closedPort()));
		settings.setProperty("listings", new File(standin, settings.getProperty("listings")).getPath());
		settings.setProperty("shutdown", "true");
		File file = File.createTempFile("jts-standin", ".properties");
		file.deleteOnExit();
		try (FileWriter writer = new FileWriter(file)) {
			settings.store(writer, null);
		}
		Process process = new ProcessBuilder(ProcessHandle.current().info().command().orElse("java"), "-cp",
				new File(standin, "target/classes") + File.pathSeparator + new File(standin, "target/lib/*"),
				"com.ca.intertest.stubs.server.StandIn", file.getPath()).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		BundleContext context = IntertestPlugin.getDefault().getBundle().getBundleContext();
		DebugOptions options = context.getService(context.getServiceReference(DebugOptions.class));
		boolean debug = options.isDebugEnabled();
		try {
			waitFor("stand-in listening", () -> listening(port));
			FileServer server = new FileServer("JTS-STOPSERVER", HOST, port);
			list.addServerElement(server);
			options.setDebugEnabled(true);
			options.setOption("com.ca.intertest/option/oldadmin", "true");
			ManageServerAction action = new ManageServerAction();
			action.selectionChanged(new Action() {
			}, new StructuredSelection(server));
			display().asyncExec(() -> action.run(null));
			Shell question = waitShell(MessageDialog.class);
			ui(() -> press(question, IDialogConstants.YES_LABEL));
			waitFor("stand-in stopped", () -> !listening(port));
		} finally {
			options.setOption("com.ca.intertest/option/oldadmin", "false");
			options.setDebugEnabled(debug);
			process.destroy();
		}
	}

	/** Help > InterTest Batch Bookshelf opens the address the server list stored for it. */
	@Test
	public void bookshelfOpensStoredAddress() throws Exception {
		IPreferenceStore store = IntertestPlugin.getConfigurationPreferences();
		String kept = store.getString("bookshelf.BATCH");
		store.setValue("bookshelf.BATCH", "http://127.0.0.1:1/batch-bookshelf");
		try {
			ui(() -> {
				ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
				return PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(
						ParameterizedCommand.generateCommand(commands.getCommand("com.ca.intertest.command.bookshelf"),
								Collections.singletonMap("bookshelf", "bookshelf.BATCH")), null);
			});
			assertEquals("http://127.0.0.1:1/batch-bookshelf", Browsers.opened.get(Browsers.opened.size() - 1).toString());
		} finally {
			store.setValue("bookshelf.BATCH", kept);
		}
	}

	/** The browser support of the test run (org.eclipse.ui.browserSupport): it notes what it is asked to open. */
	public static class Browsers extends AbstractWorkbenchBrowserSupport {

		static final List<URL> opened = new ArrayList<>();

		@Override
		public IWebBrowser createBrowser(int style, String browserId, String name, String tooltip) {
			return new AbstractWebBrowser(browserId) {
				@Override
				public void openURL(URL url) {
					opened.add(url);
				}
			};
		}

		@Override
		public IWebBrowser createBrowser(String browserId) {
			return createBrowser(0, browserId, null, null);
		}
	}

	// ---------------------------------------------------------------------------------------------

	/** A CICS signon and INQSYS to the server, as a CICS session's setup sends them. */
	private static CVMO signon(CICSServer server) {
		try {
			CVMI cvmi = new CVMI();
			cvmi.addMessage(new SignonMessage(server));
			cvmi.addMessage(new INQSYSMessage());
			CICSConnection connection = new CICSConnection(server, null);
			connection.connect(true);
			CVMO cvmo = connection.process(cvmi);
			connection.disconnect(true);
			return cvmo;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static int closedPort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return socket.getLocalPort();
		}
	}

	/**
	 * Lists the PROTSYM members of a web server as the import wizard does (connect with logon, member
	 * request), answering the logon dialog with the user and the given password.
	 */
	private static CVMO listMembers(FileServer server, String password) throws Exception {
		CompletableFuture<CVMO> members = CompletableFuture.supplyAsync(() -> {
			FileConnection connection = new FileConnection(server);
			try {
				connection.connect(true);
				CVMO cvmo = connection.getMembers("STANDIN.PROTSYM");
				connection.disconnect(true);
				return cvmo;
			} catch (Exception e) {
				throw new CompletionException(e);
			}
		});
		answerLogon(password);
		try {
			return members.get();
		} catch (ExecutionException e) {
			throw (Exception) e.getCause();
		}
	}

	/**
	 * Asks whether CICS debugging is available on a new web server (on the display thread, as Start
	 * Debugging does), answering the logon dialog with the user and the given password.
	 */
	private CompletableFuture<Boolean> isEnabled(String name, String password) throws Exception {
		FileServer server = new FileServer(name, HOST, WEB_PORT);
		list.addServerElement(server);
		waitFor("available", () -> AVAILABLE.equals(server.getStatusText()));
		CompletableFuture<Boolean> enabled = new CompletableFuture<>();
		display().asyncExec(() -> {
			try {
				enabled.complete(server.isEnabled(true));
			} catch (Throwable e) {
				enabled.completeExceptionally(e);
			}
		});
		answerLogon(password);
		return enabled;
	}

	/** Answers the logon dialog of a web server with the user and the given password. */
	private static void answerLogon(String password) throws Exception {
		Shell logon = waitShell(LogonDialog.class);
		ui(() -> {
			List<Text> texts = widgets(logon, Text.class);
			texts.get(0).setText(USER);
			texts.get(1).setText(password);
			return press(logon, IDialogConstants.OK_LABEL);
		});
	}

	private static boolean listening(int port) {
		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** The saved entry of a server in the list's file, or null. */
	private IMemento savedServer(String name) throws Exception {
		try (FileReader reader = new FileReader(list.getPropertyFile())) {
			for (IMemento child : XMLMemento.createReadRoot(reader).getChildren("Server"))
				if (name.equals(child.getString("Name")))
					return child;
		}
		return null;
	}

	private static ServerView serverView() throws Exception {
		return ui(() -> (ServerView) PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage()
				.showView(ServerView.ID));
	}

	/** Column text of a server's row in the view (UI thread). */
	private static String row(ServerView view, String name, int column) {
		for (TableItem item : view.getViewer().getTable().getItems())
			if (item.getText(1).equals(name))
				return item.getText(column);
		return "";
	}

	/** Opens the wizard in a dialog, lets fill set its fields and presses Finish. */
	private static void finishWizard(IWizard wizard, Consumer<Composite> fill) throws Exception {
		display().asyncExec(() -> new WizardDialog(shell(), wizard).open());
		Shell shell = waitShell(WizardDialog.class);
		ui(() -> {
			fill.accept(page(shell));
			press(shell, IDialogConstants.FINISH_LABEL);
			return null;
		});
		waitFor("wizard finished", () -> ui(shell::isDisposed));
	}

	/** The control of the current page of a wizard dialog's shell. */
	private static Composite page(Shell shell) {
		return (Composite) ((WizardDialog) shell.getData()).getCurrentPage().getControl();
	}

	/** The workbench window's shell (UI thread). */
	private static Shell shell() {
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell();
	}

	private static Display display() {
		return PlatformUI.getWorkbench().getDisplay();
	}


	private interface Condition {
		boolean holds() throws Exception;
	}

	private static void waitFor(String what, Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 30_000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			Thread.sleep(100);
		}
	}

	/** The visible shell of a window of the given type. */
	private static Shell waitShell(Class<? extends Window> type) throws Exception {
		Shell[] found = new Shell[1];
		waitFor(type.getSimpleName(), () -> ui(() -> {
			for (Shell shell : display().getShells())
				if (shell.isVisible() && type.isInstance(shell.getData()))
					found[0] = shell;
			return found[0] != null;
		}));
		return found[0];
	}

	private static <W extends Control> List<W> widgets(Composite parent, Class<W> type) {
		List<W> found = new ArrayList<>();
		for (Control control : parent.getChildren()) {
			if (type.isInstance(control))
				found.add(type.cast(control));
			if (control instanceof Composite)
				found.addAll(widgets((Composite) control, type));
		}
		return found;
	}

	private static Button button(Composite parent, String label) {
		for (Button button : widgets(parent, Button.class))
			if (button.getText().replace("&", "").equals(label.replace("&", "")))
				return button;
		throw new AssertionError("no button " + label);
	}

	/** Presses a push button (UI thread). */
	private static Object press(Composite parent, String label) {
		button(parent, label).notifyListeners(SWT.Selection, new Event());
		return null;
	}

	/** Ticks a check box (UI thread). */
	private static void check(Composite parent, String label) {
		Button box = button(parent, label);
		box.setSelection(true);
		box.notifyListeners(SWT.Selection, new Event());
	}
}
