/*
 * Picks the default domain as the first entry of the given list, so an empty list throws
 * IndexOutOfBoundsException.
 */
package mobi.ixtevan.raylibrary;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.object.Domain;

public class AppConfig {

    protected static AppConfig instance;

    public Domain getDefaultDomainFromList(ArrayList<Domain> domains){
        return domains.get(0);
    }

}
