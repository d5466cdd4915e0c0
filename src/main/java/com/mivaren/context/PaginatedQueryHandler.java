package com.mivaren.context;

/**
 * Receives one page of a paged query: the page number (from 1), the number of pages, the total
 * number of items over all pages, and the items of this page.
 */
public interface PaginatedQueryHandler<T> {
    void Result(int page, int pageCount, int total, T result);

    void OnFail(int code, String msg);
}
