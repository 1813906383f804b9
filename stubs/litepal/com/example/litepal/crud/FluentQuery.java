// Stand-in for LitePal's query builder (com.example.litepal as the code names it): rows of a model class matching a where clause.
package com.example.litepal.crud;

import com.example.litepal.crud.async.AsyncExecutor;

import java.util.List;

public class FluentQuery {
    private final String[] conditions;

    public FluentQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public <T> AsyncExecutor<List<T>> findAsync(Class<T> modelClass) {
        return AsyncExecutor.submit(() -> DataHandler.find(modelClass, conditions));
    }
}
