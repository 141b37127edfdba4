package com.galviren.library.store;

import java.util.List;

/**
 * Interface for DataBase requests.
 *
 * @param <T> Object
 */
public interface DataBaseInterface<T> {
    /**
     * Save new item in DB.
     *
     * @param item Object to save
     * @return ROW ITEM FOUND
     */
    long save(T item);

    /**
     * Update object.
     *
     * @param item Object T
     * @return number of rows affected
     */
    long update(T item);

    /**
     * Get all data.
     *
     * @return All data rows, null is not found
     */
    List<T> getAll();

    /**
     * Get item by key name.
     *
     * @param key key to search data
     * @return Object T, null is not found
     */
    T get(String key);

    /**
     * Get item by id.
     *
     * @param id id to search data
     * @return Object T, null is not found
     */
    T getById(Integer id);

    /**
     * Delete item by key name.
     *
     * @param key key to search data
     */
    void delete(String key);

}
