package com.example.bskp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdeno.Mesystem;
import com.galdeno.MesystemDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.backend.BackendServer;

/**
 * The app's host here (README: the start command), not a test: starts the backend stand-in, points
 * the app's ServerIP setting at it, launches the launcher activity in Robolectric and prints what
 * the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// Port 0 lets the system choose a free port, and the real address is read back through
		// url().
		BackendServer server = BackendServer.start(0, BackendServer.defaultSeedFile());
		new MesystemDAO(RuntimeEnvironment.getApplication()).Up_str(new Mesystem("ServerIP", server.url()));
		LoadingActivity screen = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		System.out.println("backend: " + server.url());
		print(screen.getWindow().getDecorView(), "");
		server.stop();
	}

	/**
	 * Walks the tree depth first and indents two spaces per level. A hidden view is skipped
	 * together with all its children.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// The hint is shown in brackets, and only when one is set.
			System.out.println(indent + view.getClass().getSimpleName() + ": " + text.getText() + (text.getHint() != null ? " [" + text.getHint() + "]" : ""));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
