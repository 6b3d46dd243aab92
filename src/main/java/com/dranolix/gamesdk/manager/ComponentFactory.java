/*
 * Lazily created singleton that reads three JSON assets: a module list, a permission list and an
 * SDK config map. It also builds module objects by reflection. init fills the modules map once.
 * createComponent looks up a type there and calls that class's no-arg constructor, and
 * getPermissions loads the permission array on first use. loadSDKConfigData re-reads its asset on
 * every call. Each loader uses the main activity from OUniSDKManager in place of the passed
 * context whenever that activity is set. JSON errors and missing files are logged, and shown as a
 * toast when the activity exists, instead of being thrown.
 */
package com.dranolix.gamesdk.manager;

import android.content.Context;

import com.dranolix.gamesdk.model.PermissionInfo;
import com.dranolix.gamesdk.model.PlugnConfig;
import com.dranolix.gamesdk.model.SDKConfigData;
import com.dranolix.gamesdk.utils.JSONHelper;
import com.dranolix.gamesdk.utils.OUniToastUtil;
import com.pudding.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class ComponentFactory {

    private static ComponentFactory instance;//单例

    /**
     * Maps a module type from PlugnConfig.getType to the class name later given to Class.forName;
     * if a type repeats in the asset, the last entry wins.
     */
    private Map<Integer, String> modules = new HashMap<>();

    /**
     * Stays null until loadPermissionInfo parses the asset successfully.
     */
    private String[] permissions;

    /**
     * 单例实现私有化构造函数
     */
    private ComponentFactory() {
    }


    /**
     * 读取assets目录下的ouni_module.info文件
     */
    private void loadModuleInfo(Context context) {

        try {

            // With the main activity set, the passed context is ignored, so callers may pass null
            // after OUniSDKManager.init has stored the activity.
            if (OUniSDKManager.getInstance().getMalinActivity() != null) {
                context = OUniSDKManager.getInstance().getMalinActivity();
            }

            InputStream input = context.getAssets().open("ouni_module.info");

            int size = input.available();

            // The whole asset is read into one buffer sized by available() and decoded as UTF-8.
            byte[] buffer = new byte[size];

            input.read(buffer);

            input.close();

            String json = new String(buffer, "UTF-8");

            // The asset must be a JSON array of PlugnConfig objects; an empty array leaves modules
            // empty.
            ArrayList<PlugnConfig> plugns = (ArrayList<PlugnConfig>) JSONHelper.parseCollection(json, ArrayList.class, PlugnConfig.class);

            if (!plugns.isEmpty()) {
                for (int i = 0; i < plugns.size(); i++) {
                    PlugnConfig config = plugns.get(i);
                    modules.put(config.getType(), config.getPlugnName());
                }
            }

        } catch (JSONException exception) {
            if (OUniSDKManager.getInstance().getMalinActivity() != null) {
                OUniToastUtil.showToast("assets/ouni_module.info 文件内容格式不正确，请检查后重试", OUniSDKManager.getInstance().getMalinActivity());
            }
            Logger.e("ComponentFactory.loadModuleInfo: ouni_module.info 文件内容格式不正确:   " + exception.getMessage());
            exception.printStackTrace();
        } catch (IOException exception) {
            if (OUniSDKManager.getInstance().getMalinActivity() != null) {
                OUniToastUtil.showToast("找不到 assets/ouni_module.info,请检查后重试", OUniSDKManager.getInstance().getMalinActivity());
            }
            Logger.e("ComponentFactory.loadModuleInfo: 找不到指定的文件ouni_module.info:   " + exception.getMessage());
            exception.printStackTrace();
        } catch (Exception exception) {
            Logger.e("ComponentFactory.loadModuleInfo: " + exception.getMessage());
            exception.printStackTrace();
        }
    }

    /**
     * 是否存在所需组件
     */
    private boolean hasModule(int type) {
        return modules.containsKey(type);
    }

    /**
     * 获取指定组件的类名
     */
    private String getModuleName(int type) {
        return modules.get(type);
    }

    /**
     * 读取assets目录下的ouni_permission.info文件
     */
    private void loadPermissionInfo(Context context) {

        try {

            if (OUniSDKManager.getInstance().getMalinActivity() != null) {
                context = OUniSDKManager.getInstance().getMalinActivity();
            }

            InputStream input = context.getAssets().open("ouni_permission.info");

            int size = input.available();

            byte[] buffer = new byte[size];

            input.read(buffer);

            input.close();

            String json = new String(buffer, "UTF-8");

            ArrayList<PermissionInfo> permissionInfos = (ArrayList<PermissionInfo>) JSONHelper.parseCollection(json, ArrayList.class, PermissionInfo.class);

            // The array has one slot per entry. An empty JSON array gives a zero-length array,
            // which getPermissions treats as not loaded and retries on the next call.
            permissions = new String[permissionInfos.size()];

            for (int i = 0; i < permissionInfos.size(); i++) {
                String permission = permissionInfos.get(i).getPermission();
                permissions[i] = permission;
            }

        } catch (JSONException exception) {
            if (OUniSDKManager.getInstance().getMalinActivity() != null) {
                OUniToastUtil.showToast("assets/ouni_permission.info 文件内容格式不正确，请检查后重试", OUniSDKManager.getInstance().getMalinActivity());
            }
            Logger.e("ComponentFactory.loadPermissionInfo: ouni_permission.info 文件内容格式不正确:   " + exception.getMessage());
            exception.printStackTrace();
        } catch (IOException exception) {
            if (OUniSDKManager.getInstance().getMalinActivity() != null) {
                OUniToastUtil.showToast("找不到 assets/ouni_permission.info,请检查后重试", OUniSDKManager.getInstance().getMalinActivity());
            }
            Logger.e("ComponentFactory.loadPermissionInfo: 找不到指定的文件ouni_permission.info:   " + exception.getMessage());
            exception.printStackTrace();
        } catch (Exception exception) {
            Logger.e("ComponentFactory.loadPermissionInfo: " + exception.getMessage());
            exception.printStackTrace();
        }
    }

    /**
     * 获取单例
     */
    public static ComponentFactory getInstance() {
        // The instance is created on the first call and reused afterwards.
        if (instance == null) {
            instance = new ComponentFactory();
        }
        return instance;
    }

    /**
     * 获取 ouni_config.info 文件内容
     * @param context
     */
    public SDKConfigData loadSDKConfigData(Context context) {

        // If both this context and the main activity are null, getAssets throws a
        // NullPointerException. The dedicated catch below handles it and an empty SDKConfigData is
        // returned.
        if (OUniSDKManager.getInstance().getMalinActivity() != null) {
            context = OUniSDKManager.getInstance().getMalinActivity();
        }

        Map<String, String> configData = new HashMap<>();

        SDKConfigData sdkConfigData = new SDKConfigData();

        try {

            InputStream input = context.getAssets().open("ouni_config.info");

            int size = input.available();

            byte[] buffer = new byte[size];

            input.read(buffer);

            input.close();

            String json = new String(buffer, "UTF-8");

            // The asset must be a single JSON object; its key/value pairs become the configuration
            // map.
            configData= JSONHelper.parseObject(json, HashMap.class);

            sdkConfigData.setConfigs(configData);

        } catch (JSONException exception) {
            if (OUniSDKManager.getInstance().getMalinActivity() != null) {
                OUniToastUtil.showToast("assets/ouni_config.info 文件内容格式不正确，请检查后重试", OUniSDKManager.getInstance().getMalinActivity());
            }
            Logger.e("ComponentFactory.loadSDKConfigData: ouni_config.info 文件内容格式不正确:   " + exception.getMessage());
            exception.printStackTrace();
        } catch (IOException exception) {
            if (OUniSDKManager.getInstance().getMalinActivity() != null) {
                OUniToastUtil.showToast("找不到 assets/ouni_config.info,请检查后重试", OUniSDKManager.getInstance().getMalinActivity());
            }
            Logger.e("ComponentFactory.loadSDKConfigData: 找不到指定的文件ouni_config.info:   " + exception.getMessage());
            exception.printStackTrace();
        } catch (NullPointerException exception) {
            Logger.e("ComponentFactory.loadSDKConfigData: 遍历 assets/ouni_config.info 时，Context 对象 null:   " + exception.getMessage());
            exception.printStackTrace();
        } catch (Exception exception) {
            if (OUniSDKManager.getInstance().getMalinActivity() != null) {
                OUniToastUtil.showToast("assets/ouni_config.info 内容格式错误", OUniSDKManager.getInstance().getMalinActivity());
            }
            Logger.e("assets/ouni_config.info 内容格式错误:   " + exception.getMessage());
            exception.printStackTrace();
        }

        // A non-null SDKConfigData is returned in every case; on any failure it simply lacks the
        // asset's values.
        return sdkConfigData;
    }

    /**
     * 通过反射初始化实例
     */
    public Object createComponent(int type) {

        // Unknown types return null. Until init has loaded the modules the map is empty, so every
        // type returns null.
        if (!hasModule(type)) {
            return null;
        }

        String className = getModuleName(type);

        //通过反射初始化实例
        Class<?> componentClass = null;

        try {
            componentClass = Class.forName(className);
        } catch (ClassNotFoundException err) {
            err.printStackTrace();
            Logger.e("ComponentFactory.createComponent: 找不到指定的[" + className + "]" + err.getMessage());
            return null;
        }

        Object obj = null;

        try {
            // This needs an accessible no-arg constructor; instantiation or access failures are
            // logged and null is returned.
            obj = componentClass.newInstance();
        } catch (InstantiationException e) {
            Logger.e("ComponentFactory.createComponent: " + e.getMessage());
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Logger.e("ComponentFactory.createComponent: " + e.getMessage());
            e.printStackTrace();
        }
        return obj;
    }

    public String[] getPermissions(Context context) {
        // The asset is reloaded whenever the array is null or empty, so a failed load is retried
        // on every call.
        if (permissions == null || permissions.length == 0) {
            loadPermissionInfo(context);
        }
        return permissions;
    }

    public void init(Context context) {
        // modules is created with the object, so the size check decides: loading happens only
        // while the map is empty, and an empty or failed load is retried on the next init.
        if (modules == null || modules.size() == 0) {
            loadModuleInfo(context);
        }
    }
}
