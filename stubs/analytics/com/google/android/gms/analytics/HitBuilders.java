/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics.HitBuilders,
 * play-services-analytics), which no package registry reachable here serves. It keeps the SDK's
 * names for the members the app calls; a built hit is a plain map of parameters.
 */
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    /**
     * Collects the parameters of one hit; subclasses name the hit type.
     */
    public static class HitBuilder<T extends HitBuilder> {
        private final Map<String, String> params = new HashMap<>();
        private int productCount;

        protected T set(String key, String value) {
            params.put(key, value);
            return (T) this;
        }

        public T addProduct(Product product) {
            productCount++;
            params.putAll(product.build("&pr" + productCount));
            return (T) this;
        }

        public T setProductAction(ProductAction action) {
            params.putAll(action.build());
            return (T) this;
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            set("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("&el", label);
        }

        public EventBuilder setValue(long value) {
            return set("&ev", Long.toString(value));
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            set("&t", "screenview");
        }
    }
}
