/*
 * Creates the main screen's five tab fragments lazily and caches them, so each key gets the same
 * fragment instance until clear is called. create builds a fragment only the first time its key is
 * requested and stores it both in its field and in hashMap, and every lookup returns from the map.
 * clear drops all of them so that the next create builds new ones; LoginManager calls it before
 * reopening MainActivity.
 */
package com.selvivex.shigongbao.manager;

import androidx.fragment.app.Fragment;

import com.selvivex.shigongbao.module.device.BindDeviceFragment;
import com.selvivex.shigongbao.module.main.home.HomeFragment;
import com.selvivex.shigongbao.module.main.product.GoodsFragment;
import com.selvivex.shigongbao.module.order.OrderTabFragment;
import com.selvivex.shigongbao.module.user.UserCenterFragment;

import java.util.HashMap;

/**
 * 功能描述：碎片工厂管理者
 */
public class FragmentFactory {

    private static FragmentFactory instance;

    private FragmentFactory() {

    }

    public static FragmentFactory getDefault() {
        if (instance == null) {
            synchronized (FragmentFactory.class) {
                if (instance == null) {
                    instance = new FragmentFactory();
                }
            }
        }
        return instance;
    }

    /**
     * These are the keys create accepts; any other string makes create return null.
     */
    public static final String HOME = "home";
    public static final String GOODS = "goods";
    public static final String DEVICE = "device";//设备
    public static final String ORDER = "order";//订单
    public static final String USER_CENTER = "user_center";//用户中心

    private Fragment homeFragment;
    private Fragment goodsFragment;
    private Fragment deviceFragment;
    private Fragment orderFragment;
    private Fragment userCenterFragment;

    /**
     * Holds only fragments built by create, keyed by the constants above; the map is public, so
     * outside code can also read or change it.
     */
    public HashMap<String, Fragment> hashMap = new HashMap<>();

    /**
     * key must not be null, because key.equals is called on it. A repeated key returns the cached
     * fragment; for example, calling create(HOME) twice returns the same HomeFragment.
     */
    public Fragment create(String key) {
        if (key.equals(HOME) && homeFragment == null) {
            homeFragment = new HomeFragment();
            hashMap.put(HOME, homeFragment);
        }
        if (key.equals(GOODS) && goodsFragment == null) {
            goodsFragment = new GoodsFragment();
            hashMap.put(GOODS, goodsFragment);
        }
        if (key.equals(DEVICE) && deviceFragment == null) {
            deviceFragment = new BindDeviceFragment();
            hashMap.put(DEVICE, deviceFragment);
        }
        if (key.equals(ORDER) && orderFragment == null) {
            orderFragment = new OrderTabFragment();
            hashMap.put(ORDER, orderFragment);
        }
        if (key.equals(USER_CENTER) && userCenterFragment == null) {
            userCenterFragment = new UserCenterFragment();
            hashMap.put(USER_CENTER, userCenterFragment);
        }

        return hashMap.get(key);
    }

    /**
     * The fields and the map are always filled together, so the map's size stands for all five
     * fields, and an empty map means there is nothing to reset.
     */
    public void clear() {
        if (hashMap != null && hashMap.size() > 0) {
            goodsFragment = null;
            deviceFragment = null;
            orderFragment = null;
            userCenterFragment = null;
            homeFragment = null;
            hashMap.clear();
        }
    }
}
