package com.valreren.app.filter;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Locale;

/**
 * Keeps rows whose search column (the normalised text built by SearchableInterface.setSearchField)
 * contains the query.
 */
public class SearchFilter extends Filter {

    public static final String SEARCH_COLUMN = "_search";

    private final String query;

    public SearchFilter(String query) {
        super();
        this.query = query;
    }

    @Override
    public void applyFilter(QueryBuilder qb, Where where) throws SQLException {
        applyFilter(where);
    }

    @Override
    public void applyFilter(Where where) throws SQLException {
        where.and().like(SEARCH_COLUMN, new SelectArg("%" + getValue() + "%"));
    }

    /**
     * The query, lower-cased and trimmed.
     */
    @Override
    public String getValue() {
        return query.trim().toLowerCase(Locale.ROOT);
    }
}
