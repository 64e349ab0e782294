/*
 * The fragment counterpart of the activity base. It registers with the event bus in onCreate,
 * unregisters in onDestroy, and runs initViews then getData each time a view is created. The host
 * activity is stored in onAttach and cleared in onDetach. The toast, error and start helpers all
 * use it, so after onDetach they receive null.
 */
package com.selvivex.shigongbao.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selvivex.library.utils.ActivityUtils;
import com.selvivex.library.utils.ToastUtils;
import com.selvivex.shigongbao.data.HttpExtensionKt;
import com.selvivex.shigongbao.manager.AccountManager;

import org.simple.eventbus.EventBus;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * App-level fragment base: inflates the layout, then runs initViews and getData once the view exists. Registers with
 * the event bus for the subclasses' @Subscriber methods and disposes the added requests on destroy.
 */
public abstract class BaseDefaultFragment extends Fragment {

    /**
     * The host activity while attached, null otherwise.
     */
    protected FragmentActivity activity;

    private final CompositeDisposable disposables = new CompositeDisposable();

    public abstract int getLayoutResID();

    public abstract void initViews(View view);

    /**
     * Unlike the activity base, getData is abstract, so every subclass must supply it, even if
     * empty.
     */
    public abstract void getData();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // requireActivity throws when no host is attached, but the host is always attached inside
        // onAttach.
        activity = requireActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutResID(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // After a back-stack return the view is rebuilt, so both hooks run again, while the
        // registration made in onCreate is not repeated.
        getData();
    }

    public void addDisposable(Disposable d) {
        if (d != null) {
            disposables.add(d);
        }
    }

    public void showToast(String content) {
        ToastUtils.showShortToast(activity, content);
    }

    public void showAPIError(Throwable t) {
        HttpExtensionKt.showAPIError(activity, t);
    }

    public boolean isLogin() {
        return AccountManager.getDefault().isLogin();
    }

    public <T extends Activity> void start(Class<T> target) {
        ActivityUtils.Companion.startActivity(activity, target);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Requests live until the fragment itself is destroyed, not just its view.
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }
}
