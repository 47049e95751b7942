/*
 * Wraps one HTTP request's lifecycle for an Activity. It shows a loader overlay when the request
 * starts and hides it when the request finishes or fails. It then routes the parsed result, which
 * it treats as a BaseHandler, to the success callback, a server action dialog, exception handling
 * by name, or a generic error dialog. Independently of that routing, it may show an update prompt.
 * Callbacks, dialogs and navigation are posted through two Handlers bound to the constructing
 * thread's Looper. The fluent setters configure how the listener ends on error, whether the loader
 * appears, and what text it shows.
 */
package mobi.ixtevan.http.listener;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import mobi.ixtevan.cache.Cacher;
import mobi.ixtevan.dialogs.FFAlertDialog;
import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.framework.R;
import mobi.ixtevan.framework.feature.overlay.FeatureActivityOverlay;
import mobi.ixtevan.http.Inquiry;
import mobi.ixtevan.http.InquiryListener;
import mobi.ixtevan.http.TalabParser;
import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.meta.Action;
import mobi.ixtevan.http.json.meta.Update;

public abstract class FooPetitionListener implements InquiryListener<String> {


	/**
	 * Overlay feature looked up through Foo; showLoader applies loadingMessage only while
	 * feature_id equals this value.
	 */
	public static int DEFAULT_LOADER_FEATURE_ID = R.id.feature_overlay_loader;
	/**
	 * Set to true after a non-forced update dialog is shown, so later responses seen by this
	 * listener skip it; forced updates leave it false and are shown every time.
	 */
	public boolean hideUpdate = false;
	/**
	 * Receives exception names that the private switch does not match; returning true suppresses
	 * the generic connection-error dialog when the response carries no action.
	 */
	protected abstract boolean handleException(String exception, BaseHandler baseHandler);
	protected void handleUpdate() {
	}
	private Activity mActivity;
	private boolean finishOnError = false;
	private boolean backOnError = false;
	private boolean silent;
	/**
	 * Runs the posted success and action callbacks and end() navigation; mDialogHandler separately
	 * runs dialog creation.
	 */
	private Handler mHandler;
	private int feature_id = DEFAULT_LOADER_FEATURE_ID;
	private String loadingMessage;
	/**
	 * When false, a failed response with neither an exception nor an action calls onError and
	 * end(false) straight away, without the server-error dialog.
	 */
	private boolean showMessageOnFail = true;
	private Handler mDialogHandler;

	/**
	 * new Handler() binds to the calling thread's Looper, so this constructor must run on a thread
	 * that has one, normally the UI thread.
	 */
	public FooPetitionListener(Activity activity, boolean showMessageOnFail) {
		mActivity = activity;
		this.showMessageOnFail = showMessageOnFail;
		mHandler = new Handler();
		mDialogHandler = new Handler();
	}

	public abstract void onSuccessful(Object o, boolean fromCache);
	/**
	 * Default error path only forwards to onFailed; every failure route in this class calls it
	 * before end(false) or end(action.back).
	 */
	public void onError(Object o) {
		onFailed();
	}

	protected Activity getActivity() {
		return mActivity;
	}

	@Override
	public void onRequestStart(Inquiry<String> inquiry) {
		showLoader();
	}

	@Override
	public void onRequestDone(Inquiry<String> inquiry,
			final TalabParser<String> result, boolean valid) {

		// The loader is hidden before the validity check, so an invalid result still clears the
		// overlay but triggers no callback and no update dialog.
		hideLoader();
		if (!valid)
			return;

		// This cast assumes every parser passed in is a BaseHandler. The local name shadows the
		// Handler field, and post() still reaches the field.
		final BaseHandler mHandler = (BaseHandler) result;
		if (mHandler.isSuccess()) {
			// Success is posted rather than run inline, so onSuccessful or handleAction runs on a
			// later pass of the constructing thread's Looper.
			post(new Runnable() {

				@Override
				public void run() {
					if (mHandler.doAction()) {
						handleAction(result, false);
					}
					else
						onSuccessful(result, false);
				}
			});
		}
		else {
			//show message if was unsuccessful
			if (mHandler.getException() != null
					&& !mHandler.getException().isEmpty()) {
				// With both an exception and an action, the action dialog is shown first, and
				// handleException runs only after it is dismissed.
				if (mHandler.doAction()) {
					handleAction(result, true);
				} else
					handleException(mHandler);
			} else if (mHandler.doAction()) {
				handleAction(result, true);
			} else {
				// Reached when the response failed with no exception name and no action.
				if (showMessageOnFail)
					showMessageDialog(
						mActivity.getString(R.string.server_error), mActivity
								.getString(R.string.server_error_message)
								,new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface arg0) {
								onError(result);
								end(false);
							}
						});
				else {
					onError(result);
					end(false);
				}
			}

		}
		// Checked after every branch above, so an update dialog can be queued alongside a success
		// callback or an error dialog.
		if (mHandler.doUpdate() && !hideUpdate) {
			final Update update = mHandler.getUpdate();
			// A forced update is signalled only by this exact exception name, which the switch in
			// handleException deliberately ignores.
			final boolean isForceUpdate = mHandler.getException() != null && mHandler.getException().equals("OutdatedVersionException");
			if (!isForceUpdate) {
				hideUpdate = true;
			}
			// isForceUpdate goes in as isCancellable, and true makes the dialog non-cancelable. OK
			// opens update.url, or the Play Store when the URL is null or empty. Dismissing a
			// forced update finishes the Activity.
			showMessageDialog(update.title, update.message, update.ok,
					update.cancel, isForceUpdate,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int i) {
							if (update.url != null
									&& !update.url.isEmpty())
								openURL(update.url);
							else
								openAppInPlayStore();
						}
					},
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int i) {
							dialogInterface.dismiss();
						}
					},
					new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialogInterface) {
							if (isForceUpdate
									&& mActivity != null
									&& !mActivity.isFinishing()) {
								mActivity.finish();
							}
						}
					}
			);
		}
	}

	private void handleException(final BaseHandler mHandler)
	{
		if (mHandler.getException() == null)
			return;
		switch (mHandler.getException()) {
			case "NotAuthorizedException":
				logout(mHandler.getMessage());
				break;
			case "BlockedDeviceException":
				blockedDevice(mHandler.getMessage());
				break;
			case "BlockedException":
				blocked(mHandler.getMessage());
				break;
			case "InvalidDeviceException":

				invalidDevice(mHandler.getMessage());
				// For this exception the response cache is also emptied after the invalidDevice
				// broadcast.
				Cacher.get().empty();
				break;
			case "MaintenanceModeException":
				maintenanceMode(mHandler.getMessage());
				break;
			case "OutdatedVersionException":
				// Handled only by the forced update dialog in onRequestDone, which appears when
				// doUpdate() is true.
				break;
			case "BadRequestException":
				badRequest(mHandler.getMessage());
				break;
			default:
				boolean businessException = handleException(
						mHandler.getException(), mHandler);
				// When an action exists, its dialog has already been shown by handleAction, so the
				// generic dialog is skipped; called from handleAction's dismiss, this is always
				// the case.
				if (!businessException && !mHandler.doAction()) {
					showMessageDialog(
							mActivity.getString(R.string.error_connection),
							mActivity
									.getString(R.string.error_connection_message),
					new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface arg0) {
							onError(mHandler);
							end(false);
						}
					});
				}
				break;
		}
	}


	@Override
	public void onCachedRequest(Inquiry<String> inquiry, TalabParser<String> result) {
		// Cached results skip the loader, action, exception and update handling and go straight to
		// onSuccessful with fromCache true.
		onSuccessful(result, true);
	}

	@Override
	public void onRequestError(Inquiry<String> inquiry) {
		// Transport-level failure: no dialog is shown, only onFailed followed by end(false).
		hideLoader();
		onFailed();
		end(false);
	}

	public abstract void onFailed();

	public void showLoader() {

		if (mActivity == null || mActivity.isFinishing()
				)
			return;
		if (!silent) {
			FeatureActivityOverlay activityOverlay = (FeatureActivityOverlay) Foo
					.get(feature_id);
			if (activityOverlay == null)
				return;

			// Only the default overlay has its textView1 replaced; with a custom feature id,
			// loadingMessage is ignored.
			if (feature_id == DEFAULT_LOADER_FEATURE_ID && loadingMessage != null) {
				TextView textView = (TextView) activityOverlay.getOverlay(mActivity).findViewById(R.id.textView1);
				if (textView != null)
				{
					textView.setText(loadingMessage);
				}
			}
			activityOverlay.showOverlay(mActivity);
		}

	}

    public void hideLoader() {
        if (mActivity == null || mActivity.isFinishing()
				)
            return;
        if (!silent) {

			FeatureActivityOverlay activityOverlay = (FeatureActivityOverlay) Foo
					.get(feature_id);
			if (activityOverlay == null)
				return;
			activityOverlay.hideOverlay(mActivity);
        }

    }


    /**
     * finishOnError takes precedence over back navigation. forceBack only adds a back press, and
     * both actions are posted so they run after the current callback returns.
     */
    public void end(boolean forceBack) {
        if (mActivity == null || mActivity.isFinishing()
				)
            return;
        if (finishOnError) {
            post(new Runnable() {
                @Override
                public void run() {
                    mActivity.finish();
                }
            });
        }else if(backOnError || forceBack)
        {
            post(new Runnable() {

                @Override
                public void run() {
                    mActivity.onBackPressed();
                }
            });
        }

    }


    public void showMessageDialog(Object obj, String title, String message,
			DialogInterface.OnDismissListener onDismissListener) {
		if (mActivity != null && !mActivity.isFinishing()) {
			DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();
				}
			};
			showMessageDialog(title, message, mActivity.getString(R.string.ok),
					null, false, clickListener, null, onDismissListener);
		} else if (onDismissListener != null) {
			onDismissListener.onDismiss(null);
		}

	}
    /**
     * Adds a single OK button that dismisses. If the Activity is gone, the dismiss listener is
     * called directly with null, so onError, end() or onSuccessful chained on it still run.
     */
    public void showMessageDialog(String title, String message,
			DialogInterface.OnDismissListener onDismissListener) {
		if (mActivity != null && !mActivity.isFinishing()) {
			DialogInterface.OnClickListener okButton = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();
				}
			};
			showMessageDialog(title, message, mActivity.getString(R.string.ok),
					null, false, okButton, null, onDismissListener);
		} else if (onDismissListener != null) {
			onDismissListener.onDismiss(null);
		}

	}

    /**
     * The Activity check happens before posting, and the dialog is built later inside the
     * Runnable. The negative button is added only when both its label and listener are non-null.
     */
    public void showMessageDialog(final String title,
			final String message, final String ok, final String cancel,
			final boolean isCancellable,
			final DialogInterface.OnClickListener okClick,
			final DialogInterface.OnClickListener cancelClick,
			final DialogInterface.OnDismissListener onDismissListener) {
		if (mActivity != null && !mActivity.isFinishing()) {
			mDialogHandler.post(new Runnable() {

				@Override
				public void run() {
					FFAlertDialog dialog = new FFAlertDialog.Builder(mActivity)
							.create();
					dialog.setTitle(title);
					dialog.setMessage(message);
					dialog.setButton(DialogInterface.BUTTON_POSITIVE, ok,
							okClick);
					if (onDismissListener != null) {
						dialog.setOnDismissListener(onDismissListener);
					}
					// A true value makes the dialog ignore back presses and outside touches.
					if (isCancellable) {
						dialog.setCancelable(false);
						dialog.setCanceledOnTouchOutside(false);
					}
					if (cancel != null && cancelClick != null) {

						dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
								cancel, cancelClick);
					}
					dialog.show();

				}
			});
		} else if (onDismissListener != null) {
			onDismissListener.onDismiss(null);
		}
	}
	/**
	 * Any failure to start a viewer, such as a malformed URL or no matching app, is printed and
	 * swallowed.
	 */
	public void openURL(String url) {
		if (mActivity == null || mActivity.isFinishing()
				)
			return;
		try {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			mActivity.startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


    public void openAppInPlayStore() {
        if (mActivity == null || mActivity.isFinishing()
				)
            return;
        // The market: scheme is tried first; if no app handles it, an https Play Store link is
        // opened instead.
        String packageName = mActivity.getPackageName();
        try {
            mActivity.startActivity(new Intent(
                    Intent.ACTION_VIEW, Uri.parse("market://details?id="
                            + packageName)));
        } catch (ActivityNotFoundException anfe) {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("https://play.google.com/store/apps/details?id="
                            + packageName)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always uses the Handler field, even where a caller's local BaseHandler shares its name.
     */
    protected void post(Runnable Runnable) {
        mHandler.post(Runnable);
    }

    public FooPetitionListener setFinishOnError(boolean finishOnError) {
        this.finishOnError = finishOnError;
        return this;
    }

    public FooPetitionListener setBackOnError(boolean backOnError)
    {
        this.backOnError = backOnError;
        return this;
    }

    @Override
    public FooPetitionListener setSilent(boolean removeLoader) {
        this.silent = removeLoader;
        return this;
    }

	/**
	 * A non-default id disables the loadingMessage override in showLoader.
	 */
	public FooPetitionListener setLoaderFeatureId(int feature_id) {
		this.feature_id = feature_id;
		return this;

	}

	public FooPetitionListener setLoadingMessage(String user_cred_user_check) {
		this.loadingMessage = user_cred_user_check;
		return this;
	}

	public FooPetitionListener resetLoadingMessage() {
		this.loadingMessage = null;
		return this;
	}


	/**
	 * Sends a local broadcast with action "logout" and the server message as extra "message"; the
	 * methods below follow the same pattern with their own action names.
	 */
	protected void logout(String message) {
		if (mActivity == null || mActivity.isFinishing()
				)
			return;

		Intent intent = new Intent("logout");
		intent.putExtra("message", message);
		LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
	}

	protected void blockedDevice(String message) {
		if (mActivity == null || mActivity.isFinishing()
				)
			return;
		Intent intent = new Intent("blockDevice");
		intent.putExtra("message", message);
		LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
	}

	protected void blocked(String message) {
		if (mActivity == null || mActivity.isFinishing()
				)
			return;
		Intent intent = new Intent("blocked");
		intent.putExtra("message", message);
		LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
	}

	protected void invalidDevice(String message) {
		if (mActivity == null || mActivity.isFinishing()
				)
			return;
		Intent intent = new Intent("invalidDevice");
		intent.putExtra("message", message);
		LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
	}

	protected void maintenanceMode(String message) {
		if (mActivity == null || mActivity.isFinishing()
				)
			return;
		Intent intent = new Intent("maintenanceMode");
		intent.putExtra("message", message);
		LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
	}

	protected void badRequest(String message) {
		if (mActivity == null || mActivity.isFinishing()
				)
			return;
		Intent intent = new Intent("badRequest");
		intent.putExtra("message", message);
		LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
	}
	/**
	 * A null action does nothing, so no success or error callback fires. Otherwise the action
	 * dialog is shown, and its dismissal either reports success or runs exception handling,
	 * onError, and end with the action's back flag.
	 */
	protected void handleAction(final TalabParser<String> result, boolean fromException) {
		final BaseHandler mHandler = (BaseHandler) result;
		final Action action = mHandler.getAction();
		if (action != null) {
			if (!fromException)
				showMessageDialog(action.title, action.message,
						new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								onSuccessful(result, false);
							}

						});
			else
				showMessageDialog(action.title, action.message,
						new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								handleException(mHandler);
								onError(result);
								end(action.back);
							}

						});
		}
	}
}
