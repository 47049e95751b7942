/*
 * Describes the library-wide settings, a font provider plus a logging switch and tag, and a
 * Builder that collects them and produces the package-private default implementation.
 */
package com.fendatra.space;

import com.fendatra.util.fonts.FontProvider;

public interface FendatraSpace {

    /**
     * Property keys under which these settings can be named; nothing in the shown code reads them.
     */
    public static final String PROPERTY_TYPEFACE = "com.fendatra.font";
    
    public static final String PROPERTY_LOGGING = "com.fendatra.logging";
    
    public static final String PROPERTY_LOGGING_TAG = "com.fendatra.logging.tag";
    
    public FontProvider getFontProvider();
    
    public boolean doLog();
    
    public String getTag();
    
    public static class Builder {
        
        private FontProvider mFontProvider;
        private boolean mLogging;
        private String mTag;
        
        public Builder() {
            mFontProvider = null;
            mLogging = false;
            mTag = null;
        }
        
        public Builder setFontProvider(final FontProvider provider) { mFontProvider = provider; return this; }
        /**
         * Flag and tag are set together, so passing false still records the tag.
         */
        public Builder enableLogging(final boolean value, final String tag) { mLogging = value; mTag = tag; return this; }
        public FendatraSpace build() {
            return new DefaultFendatraSpaceImplementation(mFontProvider, mLogging, mTag);
        }
        
    }
    
}
