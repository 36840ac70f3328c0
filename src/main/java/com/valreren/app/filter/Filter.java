package com.valreren.app.filter;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

/**
 * One condition of a list query (search text, category, tag ...), kept by the list fragments in
 * their filters map and applied by the repositories that build the list query.
 *
 * Contract with the repositories: the Where passed in already holds at least one clause (e.g. the
 * event id), so implementations add theirs with {@code where.and()}. A repository calls
 * applyFilter(QueryBuilder, Where) on each filter; the query builder is the list query, for
 * filters that need joins or sub-queries. applyFilter(Where) adds only plain conditions on the
 * queried table. getValue() is the filter's raw value, for repositories that build the condition
 * themselves.
 */
public abstract class Filter {

    public Filter() {
    }

    public abstract void applyFilter(QueryBuilder qb, Where where) throws SQLException;

    public abstract void applyFilter(Where where) throws SQLException;

    public abstract String getValue();
}
