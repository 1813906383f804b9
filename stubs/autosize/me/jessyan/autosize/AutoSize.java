// Stand-in for me.jessyan.autosize.AutoSize (AndroidAutoSize): start-up and the density arithmetic.
package me.jessyan.autosize;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import me.jessyan.autosize.unit.UnitsManager;

public final class AutoSize {
    private AutoSize() {
    }

    /** Starts adapting in whichever process the context lives in. */
    public static void initCompatMultiProcess(Context context) {
        checkAndInit((Application) context.getApplicationContext());
    }

    public static void checkAndInit(Application application) {
        AutoSizeConfig.getInstance().init(application);
    }

    public static void autoConvertDensityOfGlobal(Activity activity) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        autoConvertDensity(activity, config.baseOnWidth ? config.designWidthInDp : config.designHeightInDp,
                config.baseOnWidth);
    }

    /**
     * Sets the density so that the chosen screen side spans sizeInDp dp (0 or less: the configured
     * design size of that side), on the activity's and the application's resources.
     */
    public static void autoConvertDensity(Activity activity, float sizeInDp, boolean isBaseOnWidth) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        if (sizeInDp <= 0) {
            sizeInDp = isBaseOnWidth ? config.designWidthInDp : config.designHeightInDp;
        }
        int screen = isBaseOnWidth ? config.screenWidth : config.screenHeight;
        if (sizeInDp <= 0 || screen <= 0 || config.initDensity <= 0) {
            return;
        }
        UnitsManager units = config.getUnitsManager();
        float density = units.isSupportDP() ? screen / sizeInDp : config.initDensity;
        float fontScale = config.excludeFontScale ? 1f : config.initScaledDensity / config.initDensity;
        float scaledDensity = units.isSupportSP() ? density * fontScale : config.initScaledDensity;
        apply(activity.getResources().getDisplayMetrics(), density, scaledDensity);
        if (config.application != null) {
            apply(config.application.getResources().getDisplayMetrics(), density, scaledDensity);
        }
    }

    private static void apply(DisplayMetrics dm, float density, float scaledDensity) {
        dm.density = density;
        dm.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
        dm.scaledDensity = scaledDensity;
    }
}
