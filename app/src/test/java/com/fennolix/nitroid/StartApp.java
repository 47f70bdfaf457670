package com.fennolix.nitroid;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ndbouncycastle.jce.provider.BouncyCastleProvider;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.security.Security;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README, "Start"). Runs the app under Robolectric as Android would: the
 * Application the manifest names, then the activity the launcher starts (MAIN/LAUNCHER), and
 * prints what the screen shows: its visible texts and controls, open dialogs and the last toast.
 *
 * Optional steps act on controls by their id names, in order, separated by ';':
 * -Dstart.steps="click:btnQConfig;type:txtUserID=me@example.com;wait:5" (until:<id> waits, at most
 * a minute, until that control shows in the top window). A screen that a step
 * starts is resolved and started the same way (the screen below pauses; when it finishes, its
 * result goes back to its caller, which resumes), and the screen is printed after every step. A service the app starts is created and started, and
 * destroyed when the app stops it. The host is set up as a device: free storage, background
 * data on and Bouncy Castle's key stores. This class holds no logic of the app.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	/**
	 * The started screens, bottom first. mRequests holds one entry per screen at the same index;
	 * both are pushed and popped together.
	 */
	private final List<ActivityController<? extends Activity>> mStack = new ArrayList<ActivityController<? extends Activity>>();
	// The intent each screen was started for a result with (null when no result is wanted).
	private final List<Intent> mRequests = new ArrayList<Intent>();
	// The running services by class name.
	private final Map<String, ServiceController<? extends Service>> mServices = new LinkedHashMap<String, ServiceController<? extends Service>>();
	/**
	 * One counter for all services, increased before each start.
	 */
	private int mStartId;

	@Test
	public void start() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("Application: " + app.getClass().getName());
		// A device has free storage and (Android 4 and later) background data on.
		ShadowStatFs.registerStats("/", 1000000, 500000, 500000);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(true);
		// Its key stores are Bouncy Castle's: PKCS12 from it before any other provider, and BKS by default.
		Security.insertProviderAt(new BouncyCastleProvider(), 1);
		Security.setProperty("keystore.type", "BKS");

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// -1: the launcher wants no result.
		startActivity(launch, -1);
		settle(1);
		print("start");

		String steps = System.getProperty("start.steps", "");
		// An unset property gives one empty step, which is skipped, as are blanks left by a
		// trailing ';'.
		for (String step : steps.split(";"))
		{
			step = step.trim();
			if (step.length() == 0)
				continue;
			doStep(step);
			print(step);
		}
	}

	private void doStep(String step) throws Exception
	{
		int colon = step.indexOf(':');
		String verb = step.substring(0, colon);
		String arg = step.substring(colon + 1);
		if (verb.equals("click"))
		{
			View v = findView(arg);
			v.performClick();
			settle(1);
		}
		else if (verb.equals("type"))
		{
			// The value is everything after the first '='.
			int eq = arg.indexOf('=');
			((TextView) findView(arg.substring(0, eq))).setText(arg.substring(eq + 1));
			settle(1);
		}
		else if (verb.equals("wait"))
			settle(Integer.parseInt(arg) * 10);
		else if (verb.equals("until"))
		{
			// wait:5 above runs 50 rounds of about 100 ms, some 5 s. Here 300 tries of settle(2)
			// at about 200 ms each give the minute, and a control that never shows does not fail
			// the step.
			for (int i = 0; i < 300 && !onTop(arg); i++)
				settle(2);
		}
		else
			throw new IllegalArgumentException("Unknown step " + step);
		// Runs after every step, so a screen that a click starts is already running when the
		// screen is printed.
		followStarts();
	}

	/** Runs the main looper and gives background threads time to post back. */
	private void settle(int rounds) throws Exception
	{
		for (int i = 0; i < rounds; i++)
		{
			ShadowLooper.idleMainLooper();
			// A single round does not sleep, which keeps click and type quick.
			if (rounds > 1)
				Thread.sleep(100);
			// Idles again to run what background threads posted during the sleep.
			ShadowLooper.idleMainLooper();
			runServices();
		}
		popFinished();
	}

	/** Creates and starts the services the app started, and destroys those it stopped. */
	private void runServices() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null)
		{
			String cls = className(intent, true);
			// An intent nothing handles is dropped; className has already printed that.
			if (cls == null)
				continue;
			ServiceController<? extends Service> sc = mServices.get(cls);
			// One controller per class, so a second start of a running service goes to the
			// existing instance.
			if (sc == null)
			{
				System.out.println("Creating service " + cls);
				@SuppressWarnings("unchecked")
				Class<? extends Service> c = (Class<? extends Service>) Class.forName(cls);
				sc = Robolectric.buildService(c, new Intent(intent)).create();
				mServices.put(cls, sc);
			}
			sc.withIntent(new Intent(intent)).startCommand(0, ++mStartId);
			ShadowLooper.idleMainLooper();
		}
		while ((intent = shadowOf(app).getNextStoppedService()) != null)
			stopService(className(intent, true));
		// Iterates over a copy, since stopService removes entries from mServices.
		for (String cls : new ArrayList<String>(mServices.keySet()))
			if (shadowOf(mServices.get(cls).get()).isStoppedBySelf())
				stopService(cls);
	}

	private void stopService(String cls)
	{
		ServiceController<? extends Service> sc = mServices.remove(cls);
		if (sc == null)
			return;
		System.out.println("Destroying service " + cls);
		sc.destroy();
	}

	/** Starts the activities the top screen asked for, as the system would resolve them. */
	private void followStarts() throws Exception
	{
		// Loops because a newly started screen may itself start another while it settles.
		while (!mStack.isEmpty())
		{
			ShadowActivity sa = shadowOf(top());
			ShadowActivity.IntentForResult ifr = sa.getNextStartedActivityForResult();
			if (ifr == null)
				return;
			startActivity(ifr.intent, ifr.requestCode);
			settle(1);
		}
	}

	/** The class the system would start for an intent, or null (printed) when none handles it. */
	private String className(Intent intent, boolean service)
	{
		// An explicit component wins; only implicit intents are resolved.
		if (intent.getComponent() != null)
			return intent.getComponent().getClassName();
		Application app = RuntimeEnvironment.getApplication();
		ResolveInfo ri = service ? app.getPackageManager().resolveService(intent, 0) : app.getPackageManager().resolveActivity(intent, 0);
		if (ri == null)
		{
			System.out.println("No " + (service ? "service" : "activity") + " handles " + intent);
			return null;
		}
		return service ? ri.serviceInfo.name : ri.activityInfo.name;
	}

	private void startActivity(Intent intent, int requestCode) throws Exception
	{
		String cls = className(intent, false);
		if (cls == null)
			return;
		System.out.println("Starting " + cls + " for " + intent + (requestCode >= 0 ? " (request " + requestCode + ")" : ""));
		@SuppressWarnings("unchecked")
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(cls);
		// The screen below is covered: paused and stopped.
		if (!mStack.isEmpty())
			mStack.get(mStack.size() - 1).pause().stop();
		// The screen gets its own copy: building it sets the copy's component, the caller's intent stays as sent.
		mStack.add(Robolectric.buildActivity(c, new Intent(intent)).setup());
		// The caller's own intent is kept, to hand back to receiveResult when this screen
		// finishes.
		mRequests.add(requestCode >= 0 ? intent : null);
	}

	/** A finished screen leaves the stack; its result goes back to the screen below it. */
	private void popFinished()
	{
		// Loops because the screen that gets the result may finish as well.
		while (!mStack.isEmpty() && top().isFinishing())
		{
			ActivityController<? extends Activity> done = mStack.remove(mStack.size() - 1);
			Intent request = mRequests.remove(mRequests.size() - 1);
			ShadowActivity sd = shadowOf(done.get());
			System.out.println("Finished " + done.get().getClass().getName() + " with result " + sd.getResultCode());
			done.pause().stop().destroy();
			// An empty stack means the app has closed. Otherwise the screen below is restarted,
			// given the result and only then resumed, so it sees the result before it resumes.
			if (mStack.isEmpty())
				return;
			// The screen below comes back: restarted, given the result, resumed.
			mStack.get(mStack.size() - 1).restart();
			if (request != null)
				shadowOf(top()).receiveResult(request, sd.getResultCode(), sd.getResultIntent());
			mStack.get(mStack.size() - 1).resume();
		}
	}

	private Activity top()
	{
		return mStack.get(mStack.size() - 1).get();
	}

	private int id(String idName)
	{
		Application app = RuntimeEnvironment.getApplication();
		int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
		// Falls back to framework ids, such as button1 in alert dialogs.
		if (id == 0)
			id = app.getResources().getIdentifier(idName, "id", "android");
		return id;
	}

	/** Whether the control shows in the top window: the newest open dialog, or the screen. */
	private boolean onTop(String idName)
	{
		List<View> roots = roots();
		// Only the first root counts: the newest showing dialog, or else the screen.
		View v = roots.isEmpty() ? null : roots.get(0).findViewById(id(idName));
		return v != null && v.isShown();
	}

	private View findView(String idName)
	{
		int id = id(idName);
		for (View root : roots())
		{
			View v = root.findViewById(id);
			// Hidden matches are skipped, so a control on the screen is still found when an open
			// dialog has no control with that id.
			if (v != null && v.isShown())
				return v;
		}
		throw new IllegalStateException("No visible control " + idName);
	}

	/** The open dialogs first (they are on top), then the top screen. */
	private List<View> roots()
	{
		List<View> roots = new ArrayList<View>();
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Newest first, as it is drawn on top.
		for (int i = dialogs.size() - 1; i >= 0; i--)
			if (dialogs.get(i).isShowing())
				roots.add(dialogs.get(i).getWindow().getDecorView());
		if (!mStack.isEmpty())
			roots.add(top().getWindow().getDecorView());
		return roots;
	}

	private void print(String after)
	{
		System.out.println("==== Screen after: " + after);
		if (mStack.isEmpty())
		{
			System.out.println("(no screen: the app closed)");
			return;
		}
		System.out.println("Activity: " + top().getClass().getName());
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (Dialog d : dialogs)
		{
			if (!d.isShowing())
				continue;
			System.out.println("-- Dialog " + d.getClass().getName());
			dump(d.getWindow().getDecorView());
		}
		System.out.println("-- Screen");
		dump(top().getWindow().getDecorView());
		if (ShadowToast.getTextOfLatestToast() != null)
			System.out.println("-- Last toast: " + ShadowToast.getTextOfLatestToast());
	}

	private void dump(View v)
	{
		// Invisible and gone views are skipped along with all their children.
		if (v.getVisibility() != View.VISIBLE)
			return;
		String id = "";
		if (v.getId() != View.NO_ID)
		{
			try
			{
				// Ids that the resources cannot name are printed without one.
				id = "#" + v.getResources().getResourceEntryName(v.getId());
			}
			catch (Exception ex)
			{
			}
		}
		String kind = v.getClass().getSimpleName();
		if (v instanceof TextView)
		{
			TextView tv = (TextView) v;
			String text = tv.getText() == null ? "" : tv.getText().toString();
			String line = "[" + kind + id + "]";
			if (text.length() > 0)
				line += " " + text.replace('\n', ' ');
			else if (tv.getHint() != null)
				line += " (hint: " + tv.getHint() + ")";
			if (v instanceof CompoundButton)
				line += ((CompoundButton) v).isChecked() ? " [x]" : " [ ]";
			if (!v.isEnabled())
				line += " (disabled)";
			// Text views with no text, no hint and no click handling are left out.
			if (text.length() > 0 || tv.getHint() != null || v.isClickable())
				System.out.println(line);
		}
		else if (v instanceof ImageView && v.isClickable())
			System.out.println("[" + kind + id + "]" + (v.getContentDescription() != null ? " " + v.getContentDescription() : "") + (v.isEnabled() ? "" : " (disabled)"));
		if (v instanceof ViewGroup)
		{
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++)
				dump(g.getChildAt(i));
		}
	}
}
