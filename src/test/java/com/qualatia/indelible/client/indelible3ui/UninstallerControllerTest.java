/*
 * Checks that pressing Remove in the uninstaller stops the executor and ends with the view
 * dismissed as finished. A dynamic proxy stands in for the executor control; it records each
 * called method's name and returns null, so no real executor runs. Progress is reported through
 * events on the UI thread, so the test pumps the current display's event loop until FakeView gets
 * a status or 10 seconds pass. It then checks the recorded calls and the view's last progress and
 * button states.
 */
package com.qualatia.indelible.client.indelible3ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qualatia.indelible.client.databackup.UninstallerModel;
import com.qualatia.indelible.client.executor.ExecutorControl;
import com.qualatia.indelible.client.indelible3ui.swt.SWTMVCFactory;

import java.lang.reflect.Proxy;
import java.util.ArrayList;

import org.eclipse.swt.widgets.Display;
import org.junit.Test;

/**
 * Remove in the uninstaller, with the Linux factory's model: the executor is stopped and the view
 * closed as finished (run under xvfb-run: the factory opens the display).
 */
public class UninstallerControllerTest
{
	/**
	 * The proxy handler fills this list, so it holds every executor method the uninstall called,
	 * in call order.
	 */
	private ArrayList<String> executorCalls = new ArrayList<String>();

	@Test
	public void removeStopsTheExecutorAndFinishes()
	{
		SWTMVCFactory factory = (SWTMVCFactory)MVCFactory.getMVCFactory();
		factory.setExecutorControl((ExecutorControl)Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{ExecutorControl.class},
				(proxy, method, args) -> {
					executorCalls.add(method.getName());
					return null;
				}));
		FakeView view = new FakeView();
		UninstallerController controller = new UninstallerController(view);
		controller.setModel(factory.getUninstallerModel());
		controller.removePressed();
		// The progress events come to this, the UI, thread
		Display display = Display.getCurrent();
		long giveUpTime = System.currentTimeMillis() + 10000;
		// The loop ends as soon as dismiss sets status; on timeout status stays null and the first
		// assertion fails.
		while (view.status == null && System.currentTimeMillis() < giveUpTime)
		{
			// readAndDispatch returns false when no event is pending, and sleeping then avoids a
			// busy loop until the next event wakes the display.
			if (!display.readAndDispatch())
				display.sleep();
		}
		assertEquals(UninstallerViewIF.UninstallerStatus.kUninstallFinished, view.status);
		assertTrue(executorCalls.contains("shutdown"));
		assertEquals(100, view.progress);
		assertTrue(!view.cancelEnabled && !view.removeEnabled);
	}

	static class FakeView implements UninstallerViewIF
	{
		/**
		 * Volatile, so the waiting loop sees the write even if dismiss is called off the UI
		 * thread.
		 */
		volatile UninstallerStatus status;
		int progress;
		/**
		 * Both start true, so the final assertion passes only if the controller disabled each
		 * button.
		 */
		boolean cancelEnabled = true, removeEnabled = true;

		public void setProgressNumber(int progressNumber) { progress = progressNumber; }
		public void setProgressText(String progressText) { }
		public void setModel(UninstallerModel model) { }
		public void dismiss(UninstallerStatus result) { status = result; }
		public void enableCancelButton(boolean enabled) { cancelEnabled = enabled; }
		public void enableRemoveButton(boolean enabled) { removeEnabled = enabled; }
		public void setInfoText(String infoText) { }
	}
}
