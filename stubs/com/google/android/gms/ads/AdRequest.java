// Stand-in for AdMob (com.google.android.gms.ads, an ad service): AdRequest, the targeting keywords of one ad request.
package com.google.android.gms.ads;

import java.util.Set;
import java.util.TreeSet;

public class AdRequest {

    private final Set<String> keywords;

    private AdRequest(Set<String> keywords) {
        this.keywords = keywords;
    }

    public Set<String> getKeywords() {
        return keywords;
    }

    public static final class Builder {

        private final Set<String> keywords = new TreeSet<>();

        public Builder addKeyword(String keyword) {
            keywords.add(keyword);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(keywords);
        }
    }
}
