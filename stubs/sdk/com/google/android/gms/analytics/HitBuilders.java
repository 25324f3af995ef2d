/*
 * Stand-in for Google Analytics for Android (com.google.android.gms.analytics), whose implementation
 * artifact no Maven registry here serves. HitBuilders: builders of hits (events, screen views) as
 * maps of Measurement Protocol parameters, with enhanced-ecommerce products and product actions.
 */
package com.google.android.gms.analytics;

import android.net.Uri;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HitBuilders {

    /**
     * The library's HitBuilder also offers custom dimensions and metrics, impressions, promotions
     * and setAll; this stub has none of them, so app code that calls them won't compile against
     * it.
     */
    protected static class HitBuilder<T extends HitBuilder> {

        private final Map<String, String> params = new LinkedHashMap<>();
        private final List<Product> products = new ArrayList<>();
        private ProductAction productAction;

        @SuppressWarnings("unchecked")
        protected T set(String paramName, String paramValue) {
            params.put(paramName, paramValue);
            return (T) this;
        }

        public T setNonInteraction(boolean nonInteraction) {
            return set("&ni", nonInteraction ? "1" : "0");
        }

        /** Takes the campaign (utm_*) and gclid parameters of a URL. */
        @SuppressWarnings("unchecked")
        public T setCampaignParamsFromUrl(String utmParams) {
            Uri uri = Uri.parse(utmParams);
            if (uri.isHierarchical()) {
                String[][] names = {
                        {"utm_source", "&cs"}, {"utm_medium", "&cm"}, {"utm_campaign", "&cn"},
                        {"utm_term", "&ck"}, {"utm_content", "&cc"}, {"utm_id", "&ci"}, {"gclid", "&gclid"}};
                for (String[] name : names) {
                    String value = uri.getQueryParameter(name[0]);
                    if (value != null) {
                        params.put(name[1], value);
                    }
                }
            }
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T addProduct(Product product) {
            products.add(product);
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T setProductAction(ProductAction action) {
            productAction = action;
            return (T) this;
        }

        public Map<String, String> build() {
            Map<String, String> hit = new LinkedHashMap<>(params);
            for (int i = 0; i < products.size(); i++) {
                hit.putAll(products.get(i).build("&pr" + (i + 1)));
            }
            if (productAction != null) {
                hit.putAll(productAction.build());
            }
            return hit;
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
