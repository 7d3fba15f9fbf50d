// Stand-in for Google Play services' com.google.android.gms.drive.query.Query: the conditions a file of the
// in-process Drive store must meet to be found; matches() checks a file's title against them.
package com.google.android.gms.drive.query;

import java.util.ArrayList;
import java.util.List;

public class Query {

    private final List<Filter> filters;

    private Query(List<Filter> filters) {
        this.filters = filters;
    }

    public boolean matches(String title) {
        for (Filter filter : filters) {
            // Filters on fields other than title match every file here.
            if (filter.field.equals(SearchableField.TITLE) && !filter.value.equals(title)) {
                return false;
            }
        }
        return true;
    }

    public static class Builder {
        private final List<Filter> filters = new ArrayList<>();

        public Builder addFilter(Filter filter) {
            filters.add(filter);
            return this;
        }

        public Query build() {
            return new Query(filters);
        }
    }
}
