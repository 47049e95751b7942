package mobi.ixtevan.framework;

/**
 * What a {@link Feature} receives when it is created: lets it listen to the application and to every activity.
 */
public interface FooFramework {

    void addHookForApplication(ApplicationHook hook);

    void addHookForActivities(ActivityHook hook);

}
