/*
 * Static helpers that release a resource according to its runtime type, pair a compiled Regex with
 * a string, join four strings, close three composer groups, and build a width-filling panel
 * modifier with padding. The helpers share no state and need no call order.
 */
package com.quadenix.stuner.app;

import android.content.res.TypedArray;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;

import androidx.compose.foundation.layout.OffsetKt;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.runtime.GapComposer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.Modifier$Companion;
import androidx.compose.ui.platform.ViewCompositionStrategy$DisposeOnDetachedFromWindowOrReleasedFromPool$$ExternalSyntheticLambda0;

import com.quadenix.stuner.app.tema.PiezasKt;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;
import kotlin.text.Regex;

public abstract class TextosIniEsKt$$ExternalSyntheticOutline0 {
    /**
     * Each branch releases the resource in the way its type needs and then returns, so at most one
     * release path runs. A null argument matches none of the type checks and reaches the final
     * fallback call.
     */
    public static void releaseResource(AutoCloseable autoCloseable) throws Exception {
        if (autoCloseable instanceof AutoCloseable) {
            autoCloseable.close();
            return;
        }
        if (autoCloseable instanceof ExecutorService) {
            ExecutorService executorService = (ExecutorService) autoCloseable;
            // The shared common pool is left running, and an already terminated executor is
            // skipped.
            if (executorService != ForkJoinPool.commonPool()) {
                if (!executorService.isTerminated()) {
                    executorService.shutdown();
                    // Waits until terminated; the first interruption forces shutdownNow and is re-raised at the end
                    boolean interrupted = false;
                    while (true) {
                        try {
                            // The one-day timeout only bounds each wait, and the loop repeats
                            // until termination is confirmed.
                            if (executorService.awaitTermination(1L, TimeUnit.DAYS)) {
                                break;
                            }
                        } catch (InterruptedException e) {
                            if (!interrupted) {
                                // Only the first interruption escalates to shutdownNow, and later
                                // interruptions just resume waiting.
                                executorService.shutdownNow();
                                interrupted = true;
                            }
                        }
                    }
                    if (interrupted) {
                        // The interrupt status is restored so callers can still see the
                        // interruption.
                        Thread.currentThread().interrupt();
                        return;
                    }
                    return;
                }
            }
            return;
        }
        if (autoCloseable instanceof TypedArray) {
            ((TypedArray) autoCloseable).recycle();
            return;
        }
        if (autoCloseable instanceof MediaMetadataRetriever) {
            ((MediaMetadataRetriever) autoCloseable).release();
        } else if (autoCloseable instanceof MediaDrm) {
            ((MediaDrm) autoCloseable).release();
        } else {
            ViewCompositionStrategy$DisposeOnDetachedFromWindowOrReleasedFromPool$$ExternalSyntheticLambda0.m$1();
        }
    }

    public static Pair regexPair(String str, String str2) {
        // The pattern is compiled here, so invalid syntax throws at this point.
        return new Pair(new Regex(str), str2);
    }

    public static String concatFour(String str, String str2, String str3, String str4) {
        // For example, concatFour("a", "b", "c", "d") returns "abcd".
        StringBuilder sb = new StringBuilder(str);
        sb.append(str2);
        sb.append(str3);
        sb.append(str4);
        return sb.toString();
    }

    public static void endAll(GapComposer gapComposer, boolean first, boolean second, boolean third) {
        // The three groups are closed in the order first, second, third, each with its own flag.
        gapComposer.end(first);
        gapComposer.end(second);
        gapComposer.end(third);
    }

    public static Modifier paddedPanel(Modifier$Companion modifier$Companion, float fillFraction, float panelDp, GapComposer gapComposer, float paddingDp) {
        // The chain runs from fractional width (for example, 1f for full width) to panel styling
        // to padding.
        return OffsetKt.padding_3ABfNKs(PiezasKt.panel_rAjV9yQ(SizeKt.fillMaxWidth(modifier$Companion, fillFraction), panelDp, gapComposer), paddingDp);
    }
}
