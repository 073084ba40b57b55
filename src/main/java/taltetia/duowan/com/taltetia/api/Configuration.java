/*
 * Carries settings that a caller assembles through the nested Builder, whose setters store values
 * and return the same builder so calls can be chained. create() checks the context and app name,
 * then copies the builder's values into a new Configuration, keeping defaults for non-positive
 * sizes. The resulting fields stay public and can still be changed afterwards.
 */
package taltetia.duowan.com.taltetia.api;

import android.content.Context;
import android.text.TextUtils;

/**
 * @describe 配置类，通过 Builder 创建
 */
public class Configuration {
    public String offlinePkgUrl = "";
    /**
     * Stays 0 unless the builder was given a positive size.
     */
    public int maxSize = 0;
    /**
     * Defaults to 3 and keeps that value when the builder receives zero or a negative count.
     */
    public int maxRequests = 3;
    public boolean isSupportPool = false; // 是否开启pool
    public boolean isSupportReuse = false; // 是否开启reuse（复用）
    public Context mAppContext;// SDK 上下文
    public String mAppName;
    public String mRootDir;// 本地化离线包存放的根目录

    public CommonParam mCommonParam;

    /**
     * Public, so a Configuration can also be built directly, skipping create()'s checks.
     */
    public Configuration() {
    }

    public static class Builder {
        private String offlinePkgUrl = "";
        private int maxSize = 0;
        private int maxRequests = 3;
        private boolean isSupportPool = false;
        private boolean isSupportReuse = false;
        private Context mAppContext;// app 上下文
        private String mAppName;
        private String mRootDir;
        private CommonParam mCommonParam;

        public Builder setRootDir(String dir) {
            this.mRootDir = dir;
            return this;
        }

        public Builder setOfflinePkgUrl(String url) {
            offlinePkgUrl = url;
            return this;
        }

        public Builder setMaxRequests(int maxRequests) {
            this.maxRequests = maxRequests;
            return this;
        }

        public Builder setAppContext(Context context) {
            this.mAppContext = context;
            return this;
        }

        public Builder setAppName(String appname) {
            mAppName = appname;
            return this;
        }

        public Builder setIsSupportPool(boolean isSupportPool) {
            this.isSupportPool = isSupportPool;
            return this;
        }

        public Builder setIsSupportReuse(boolean isSupportReuse) {
            this.isSupportReuse = isSupportReuse;
            return this;
        }

        public Builder setMaxSize(int size) {
            this.maxSize = size;
            return this;
        }

        public Builder setCommonParam(CommonParam commonParam) {
            mCommonParam = commonParam;
            return this;
        }

        /**
         * Each call returns a new Configuration, but every result built from one builder points to
         * the same CommonParam object.
         */
        public Configuration create() {
            Configuration cfg = new Configuration();
            if (mAppContext == null) throw new NullPointerException("mAppContext Can not be null");
            // TextUtils.isEmpty rejects both null and "", so either one throws here.
            if (TextUtils.isEmpty(mAppName)) throw new NullPointerException("mAppName Can not be null");
            cfg.mAppName = mAppName;
            cfg.mAppContext = mAppContext;
            cfg.offlinePkgUrl = offlinePkgUrl;
            cfg.isSupportPool = isSupportPool;
            cfg.isSupportReuse = isSupportReuse;

            // Copied without checks, so mCommonParam and mRootDir may be null if their setters
            // were never called.
            cfg.mCommonParam = mCommonParam;
            cfg.mRootDir = mRootDir;

            // 非正数时保留默认值
            if (maxSize > 0) {
                cfg.maxSize = maxSize;
            }

            // For example, setMaxRequests(-2) leaves cfg.maxRequests at 3, while setMaxRequests(5)
            // yields 5.
            if (maxRequests > 0) {
                cfg.maxRequests = maxRequests;
            }
            return cfg;
        }
    }
}
