// Stand-in for Play Services Drive: a query whose filters must all match.
package com.google.android.gms.drive.query;

import java.util.ArrayList;
import java.util.List;

public final class Query {
    private final List<Filter> filters;

    private Query(List<Filter> filters) {
        this.filters = filters;
    }

    /**
     * Play Services' Query has no such method, because there the queries run on the Drive service.
     */
    public boolean matches(String title, String mimeType) {
        for (Filter filter : filters) {
            String actual = filter.field == SearchableField.TITLE ? title : mimeType;
            if (!filter.value.equals(actual))
                return false;
        }
        return true;
    }

    public static final class Builder {
        private final List<Filter> filters = new ArrayList<Filter>();

        public Builder addFilter(Filter filter) {
            filters.add(filter);
            return this;
        }

        public Query build() {
            return new Query(filters);
        }
    }
}
