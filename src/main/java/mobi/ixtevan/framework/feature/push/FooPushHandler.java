package mobi.ixtevan.framework.feature.push;

/**
 * Default handler of the push messages. {@link FeaturePush.Builder#setPushHandler(Class)} takes a subclass of it
 * and stores its class name in the push configuration.
 */
public class FooPushHandler {

	public FooPushHandler() {
	}

}
