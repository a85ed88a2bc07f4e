/*
 * Static helpers that reach WebView features through a provider factory from
 * WebViewProviderLoader. Each feature method first checks a WebViewFeature flag and throws
 * WebViewFeature's unsupported exception if it is missing, then wraps a new boundary provider for
 * the given WebView in a WebViewProviderAdapter and calls it. A new adapter is made for every call
 * and nothing is cached here. getCurrentWebViewPackage uses WebViewPackageApi26 from API 26 on and
 * a reflective call to WebViewFactory on older releases.
 */
package webview;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;

import java.lang.reflect.InvocationTargetException;
import java.util.Set;

import internal.WebViewFeature;
import internal.WebViewPackageApi26;
import internal.WebViewProviderAdapter;
import internal.WebViewProviderFactory;
import internal.WebViewProviderLoader;

import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

public class WebViewCompat {
    private static final Uri ALL_URLS = Uri.parse("*");
    private static final Uri EMPTY_URI = Uri.parse("");

    public interface OnPostMessageListener {
        void onPostMessage(WebView webView, MessagePayload messagePayload, Uri uri, boolean z, WebMessagePort webMessagePort);
    }

    public static void addWebMessageListener(WebView webView, String str, Set<String> set, OnPostMessageListener onPostMessageListener) {
        if (!WebViewFeature.WEB_MESSAGE_LISTENER.isSupported()) {
            throw WebViewFeature.unsupportedException();
        }
        // The allowed-origin rules are copied into an array, so set must not be null.
        getProviderAdapter(webView).addWebMessageListener(str, set.toArray(new String[0]), onPostMessageListener);
    }

    private static WebViewProviderBoundaryInterface createProvider(WebView webView) {
        return getFactory().createWebView(webView);
    }

    public static PackageInfo getCurrentWebViewPackage() {
        // Earlier releases fall back to reflection, where each of the four checked reflection
        // failures gives null; runtime exceptions still propagate.
        if (Build.VERSION.SDK_INT >= 26) {
            return WebViewPackageApi26.current();
        }
        try {
            return loadPackageInfo();
        } catch (ClassNotFoundException e) {
            return null;
        } catch (NoSuchMethodException e2) {
            return null;
        } catch (IllegalAccessException e3) {
            return null;
        } catch (InvocationTargetException e4) {
            return null;
        }
    }

    private static WebViewProviderFactory getFactory() {
        return WebViewProviderLoader.getProvider();
    }

    @SuppressLint({"PrivateApi"})
    private static PackageInfo loadPackageInfo() throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        // getLoadedPackageInfo is a static method, so it is invoked with a null receiver and no
        // arguments.
        return (PackageInfo) Class.forName("android.webkit.WebViewFactory").getMethod("getLoadedPackageInfo", new Class[0]).invoke(null, new Object[0]);
    }

    private static WebViewProviderAdapter getProviderAdapter(WebView webView) {
        return new WebViewProviderAdapter(createProvider(webView));
    }

    public static boolean isMultiProcessEnabled() {
        if (!WebViewFeature.MULTI_PROCESS.isSupported()) {
            throw WebViewFeature.unsupportedException();
        }
        // This reads from the factory's statics, so no WebView is needed.
        return getFactory().getStatics().isMultiProcessEnabled();
    }

    public static void setWebViewProfile(WebView webView, String str) {
        if (!WebViewFeature.WEB_MESSAGE_LISTENER.isSupported()) {
            throw WebViewFeature.unsupportedException();
        }
        getProviderAdapter(webView).setProfile(str);
    }

    public static void setForceDark(WebView webView, boolean z) {
        if (!WebViewFeature.FORCE_DARK.isSupported()) {
            throw WebViewFeature.unsupportedException();
        }
        // The flag turns forced dark mode on or off for this WebView.
        getProviderAdapter(webView).setForceDark(z);
    }
}
