/*
 * Builds four identical int tables indexed by ScaleType ordinal, each mapping FILL to 1 and FIT to
 * 2, while every other constant keeps the default 0. The static block fills them once, when the
 * class is first loaded, so any reader sees complete tables.
 */
package app.scale;

import app.sizing.ScaleType;

// Ordinal lookup tables used by switch statements over ScaleType.
public final class ScaleTypeSwitchMap {
    /**
     * Sized from values().length so every constant has a slot; a constant added to ScaleType would
     * read 0 here until an entry is written for it.
     */
    public static final int[] $SwitchMap$app$sizing$ScaleType = new int[ScaleType.values().length];
    public static final int[] $SwitchMap$app$sizing$ScaleType$;
    public static final int[] $SwitchMap$app$sizing$ScaleType$$;
    public static final int[] $SwitchMap$app$sizing$ScaleType$$$;

    static {
        $SwitchMap$app$sizing$ScaleType[ScaleType.FILL.ordinal()] = 1;
        $SwitchMap$app$sizing$ScaleType[ScaleType.FIT.ordinal()] = 2;
        $SwitchMap$app$sizing$ScaleType$ = new int[ScaleType.values().length];
        $SwitchMap$app$sizing$ScaleType$[ScaleType.FILL.ordinal()] = 1;
        $SwitchMap$app$sizing$ScaleType$[ScaleType.FIT.ordinal()] = 2;
        $SwitchMap$app$sizing$ScaleType$$ = new int[ScaleType.values().length];
        $SwitchMap$app$sizing$ScaleType$$[ScaleType.FILL.ordinal()] = 1;
        $SwitchMap$app$sizing$ScaleType$$[ScaleType.FIT.ordinal()] = 2;
        $SwitchMap$app$sizing$ScaleType$$$ = new int[ScaleType.values().length];
        $SwitchMap$app$sizing$ScaleType$$$[ScaleType.FILL.ordinal()] = 1;
        $SwitchMap$app$sizing$ScaleType$$$[ScaleType.FIT.ordinal()] = 2;
    }
}
