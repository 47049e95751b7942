/*
 * Subclass of FooPetition whose sendCrash calls prepare(context) and then returns a POST to
 * urlBase that uses a fresh BaseHandler. AcraSender adds the report parameter and a listener
 * before running it.
 */
package mobi.ixtevan.framework.feature.errorreporting;

import android.content.Context;

import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.http.TalabParser;
import mobi.ixtevan.http.handler.BaseHandler;

public class Petition extends FooPetition {

    public Petition(String uri, TalabParser<String> parser, int type, boolean isProduction) {
        super(uri, parser, type, isProduction);
    }

    public static FooPetition sendCrash(Context context, String urlBase) {

        prepare(context);

        return FooPetition.post(urlBase, new BaseHandler(), false);

    }


}
