/*
 * Plain value holder behind FendatraSpace.Builder: the constructor stores the font provider,
 * logging flag and tag, and each getter returns its field unchanged, including null when the
 * builder left it unset.
 */
package com.fendatra.space;

import com.fendatra.util.fonts.FontProvider;

class DefaultFendatraSpaceImplementation implements FendatraSpace {
    
    FontProvider mFontProvider;
    boolean mLogging;
    String mTag;
    
    public DefaultFendatraSpaceImplementation(final FontProvider provider, final boolean logging, final String tag) {
        mFontProvider = provider;
        mLogging = logging;
        mTag = tag;
    }
    
    @Override
    public FontProvider getFontProvider() {
        return mFontProvider;
    }
    
    @Override
    public boolean doLog() {
        return mLogging;
    }
    
    @Override
    public String getTag() {
        return mTag;
    }
    
}
