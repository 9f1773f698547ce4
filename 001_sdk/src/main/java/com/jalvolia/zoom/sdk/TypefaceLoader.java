package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.graphics.Typeface;

final class TypefaceLoader implements Runnable
{
    static Typeface sansTypeface;
    static Typeface serifTypeface;
    static Typeface monoTypeface;
    static Typeface symbolTypeface;

    private DiagnosticPayload cache;
    private boolean force;
    private Context appContext;

    TypefaceLoader(DiagnosticPayload data, boolean force, Context context)
    {
        cache = data;
        this.force = force;
        appContext = context;
    }

    @Override
    public final void run()
    {
        ZoomClient.postReport(cache, force, new CacheManager.CacheCallback(appContext, cache));
    }

    TypefaceLoader()
    {
    }
}
