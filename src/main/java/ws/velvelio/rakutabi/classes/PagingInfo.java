package ws.velvelio.rakutabi.classes;

/**
 * Paging info of one search result page, filled by Hotels and Rooms.
 */
public class PagingInfo {

    private int recordCount;
    private int pageCount;
    private int page;
    private int first;
    private int last;

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    public int getRecordCount() {
        return this.recordCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setFirst(int first) {
        this.first = first;
    }

    public void setLast(int last) {
        this.last = last;
    }

    public int getLast() {
        return this.last;
    }

    public boolean hasNextPage() {
        return this.page < this.pageCount;
    }

    public int getNextPage() {
        return this.page + 1;
    }
}
