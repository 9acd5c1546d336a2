/*
 * Holds four lazily created values. Each Lazy runs its RecursosFijos with a distinct number once,
 * on first access, and keeps the result.
 */
package com.quadenix.stuner.app.recursos;

import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class Drawable0_commonMainKt {
    public static final Lazy mini_bt$delegate = LazyKt.lazy(new RecursosFijos(17));
    public static final Lazy st_02$delegate = LazyKt.lazy(new RecursosFijos(18));
    public static final Lazy st_04$delegate = LazyKt.lazy(new RecursosFijos(19));
    public static final Lazy st_mini$delegate = LazyKt.lazy(new RecursosFijos(20));
}
