// Stand-in for me.jessyan.autosize.AutoSizeConfig (AndroidAutoSize): the design and screen sizes, and the hooks that adapt each activity.
package me.jessyan.autosize;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import me.jessyan.autosize.unit.UnitsManager;

public final class AutoSizeConfig {
    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();

    Application application;
    float initDensity;
    float initScaledDensity;
    int designWidthInDp;
    int designHeightInDp;
    int screenWidth;
    int screenHeight;
    boolean baseOnWidth = true;
    boolean excludeFontScale;
    boolean customFragment;
    boolean vertical;
    AutoAdaptStrategy strategy = new DefaultAutoAdaptStrategy();
    onAdaptListener listener;
    private final UnitsManager unitsManager = new UnitsManager();
    private boolean registered;

    private final Application.ActivityLifecycleCallbacks activityCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
            if (customFragment && activity instanceof FragmentActivity) {
                ((FragmentActivity) activity).getSupportFragmentManager()
                        .registerFragmentLifecycleCallbacks(fragmentCallbacks, true);
            }
            strategy.applyAdapt(activity, activity);
        }

        // Adapted again on each start: a dialog or WebView may have reset the density meanwhile.
        @Override
        public void onActivityStarted(@NonNull Activity activity) {
            strategy.applyAdapt(activity, activity);
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
        }
    };

    private final FragmentManager.FragmentLifecycleCallbacks fragmentCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentCreated(@NonNull FragmentManager fm, @NonNull Fragment f, Bundle savedInstanceState) {
            strategy.applyAdapt(f, f.requireActivity());
        }
    };

    private AutoSizeConfig() {
    }

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    // Keeps the system's density (to scale fonts and to restore) and starts adapting.
    synchronized void init(Application app) {
        if (application == app) {
            return;
        }
        if (application != null && registered) {
            application.unregisterActivityLifecycleCallbacks(activityCallbacks);
            registered = false;
        }
        application = app;
        // Design sizes are not read here. AndroidAutoSize reads them from the manifest meta-data
        // design_width_in_dp and design_height_in_dp. In this stub they stay 0 until the setters
        // are called, and until then AutoSize.autoConvertDensity leaves the density as it is.
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        initDensity = dm.density;
        initScaledDensity = dm.scaledDensity;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        vertical = app.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        app.registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(@NonNull Configuration newConfig) {
                if (application != app) {
                    return;
                }
                initScaledDensity = Resources.getSystem().getDisplayMetrics().scaledDensity;
                vertical = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
                // The screen turned: its sides swap.
                if (vertical == screenWidth > screenHeight) {
                    int w = screenWidth;
                    screenWidth = screenHeight;
                    screenHeight = w;
                }
                if (listener != null) {
                    listener.onConfigurationChanged(newConfig);
                }
            }

            @Override
            public void onLowMemory() {
            }
        });
        restart();
    }

    /** Adapts the activities created from now on (again, after a stop). */
    public synchronized void restart() {
        if (application != null && !registered) {
            application.registerActivityLifecycleCallbacks(activityCallbacks);
            registered = true;
        }
    }

    public AutoSizeConfig setCustomFragment(boolean customFragment) {
        this.customFragment = customFragment;
        return this;
    }

    public AutoSizeConfig setAutoAdaptStrategy(AutoAdaptStrategy strategy) {
        this.strategy = strategy;
        return this;
    }

    public AutoSizeConfig setExcludeFontScale(boolean excludeFontScale) {
        this.excludeFontScale = excludeFontScale;
        return this;
    }

    public AutoSizeConfig setBaseOnWidth(boolean baseOnWidth) {
        this.baseOnWidth = baseOnWidth;
        return this;
    }

    public AutoSizeConfig setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
        return this;
    }

    public AutoSizeConfig setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
        return this;
    }

    public AutoSizeConfig setDesignWidthInDp(int designWidthInDp) {
        this.designWidthInDp = designWidthInDp;
        return this;
    }

    public AutoSizeConfig setDesignHeightInDp(int designHeightInDp) {
        this.designHeightInDp = designHeightInDp;
        return this;
    }

    public AutoSizeConfig setOnAdaptListener(onAdaptListener listener) {
        this.listener = listener;
        return this;
    }

    public UnitsManager getUnitsManager() {
        return unitsManager;
    }

    /** Whether the screen is upright (portrait); kept by configuration changes. */
    public boolean getVertical() {
        return vertical;
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }
}
