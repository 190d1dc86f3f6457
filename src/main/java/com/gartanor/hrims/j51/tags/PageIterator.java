/*
 * JSP body tag that shows one page of a collection: doStartTag resolves the data, counts it, works
 * out the position range for the requested page, skips to its start and exposes the first element,
 * then doAfterBody exposes each next element until the range ends. The current element goes to the
 * page-scope attribute named by seqid and its absolute position to the one named by index; the
 * total count and page count can be published too. The position counter i is shared between the
 * two methods.
 */
package com.gartanor.hrims.j51.tags;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class PageIterator extends BodyTagSupport {

    /**
     * Data to page over; replaced by the looked-up value when name is set. Collections, Maps (as
     * entries), Object arrays and Iterators are handled; any other value yields no body.
     */
    protected Object collection = null;


    /**
     * Exclusive upper bound of the page's positions; with start, recomputed in doStartTag unless
     * the data is empty.
     */
    protected int end = 0;

    /**
     * Absolute position of the next element to expose.
     */
    protected int i = 0;

    protected int i_pages = 0;

    protected int i_size = 0;

    protected String seqid = null;

    protected String index = null;

    protected Iterator iterator = null;

    protected String name = null;

    /**
     * One-based page number; a value below 1 yields no body because end is then 0 or less.
     */
    protected int page = 1;

    /**
     * Attribute name that receives the page count, when set.
     */
    protected String pages = null;

    protected String property = null;

    /**
     * Page size; 0 puts the whole collection on one page.
     */
    protected int rows = 0;

    protected String scope = null;

    /**
     * Attribute name that receives the total element count, when set.
     */
    protected String size = null;

    protected int start = 0;

    @Override
    public int doAfterBody() throws JspException {
        // Continues only while elements remain and i is below end; each pass overwrites the same
        // attributes with the next element and its position.
        if (this.iterator.hasNext() && this.i < end) {
            TagUtils.getInstance().setAttribute(pageContext, seqid,
                    iterator.next(), null);
            if (this.index != null) {
                TagUtils.getInstance().setAttribute(pageContext, index,
                        new Integer(i), null);
            }
            i++;
            return EVAL_BODY_AGAIN;
        } else
            return SKIP_BODY;
    }

    @Override
    public int doStartTag() throws JspException {
        Object data = null;
        if (this.name != null) {
            data = TagUtils.getInstance().getAttribute(pageContext, this.name,
                    this.property, this.scope);
            this.collection = data;
        }

        this._init_size_iterator(this.collection);
        this._init_rows_pages_start_end(i_size, rows);

        if (iterator == null || !iterator.hasNext())
            return SKIP_BODY;

        // Advances past the elements of earlier pages, counting them in i.
        i = 0;
        while (i < this.start && this.iterator.hasNext()) {
            iterator.next();
            i++;
        }

        if (this.iterator.hasNext() && i < end) {
            TagUtils.getInstance().setAttribute(pageContext, this.seqid,
                    iterator.next(), null);
            if (this.index != null) {
                TagUtils.getInstance().setAttribute(pageContext, this.index,
                        new Integer(i), null);
            }
            i++;
            return EVAL_BODY_INCLUDE;
        } else
            return SKIP_BODY;
    }

    public Object getCollection() {
        return collection;
    }

    public int getEnd() {
        return end;
    }

    public int getI() {
        return i;
    }

    public String getSeqid() {
        return seqid;
    }

    public String getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public int getPage() {
        return page;
    }

    public String getPages() {
        return pages;
    }

    public String getProperty() {
        return property;
    }

    public int getRows() {
        return rows;
    }

    public String getScope() {
        return scope;
    }

    public String getSize() {
        return size;
    }

    public int getStart() {
        return start;
    }

    public void setCollection(Object collection) {
        this.collection = collection;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public void setI(int i) {
        this.i = i;
    }

    public void setSeqid(String seqid) {
        this.seqid = seqid;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPages(String pages) {
        this.pages = pages;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setStart(int start) {
        this.start = start;
    }

    /**
     * The size argument is always i_size. With 23 elements, rows 10 and page 3: pages = 2 + 1 = 3,
     * start = 20, end = 30 clamped to 23, so positions 20 to 22 are shown. Empty data returns
     * before anything is published, leaving start and end as they were.
     */
    private void _init_rows_pages_start_end(int size, int rows) {
        if (size == 0)
            return;
        if (rows == 0)
            rows = size;
        if (this.size != null) {
            TagUtils.getInstance().setAttribute(pageContext, this.size,
                    new Integer(this.i_size), null);
        }
        i_pages = (i_size % rows == 0) ? (i_size / rows) : (i_size / rows + 1);
        if (this.pages != null) {
            TagUtils.getInstance().setAttribute(pageContext, this.pages,
                    new Integer(i_pages), null);
        }

        this.start = rows * (this.page - 1);
        this.end = rows * this.page;

        if (this.end > size)
            this.end = size;
    }

    /**
     * An Iterator is drained into a list to count it, so the passed iterator is consumed and the
     * list's iterator is used instead.
     */
    private void _init_size_iterator(Object collection) {
        this.i_size = 0;
        iterator = null;
        if (collection instanceof Collection) {
            Collection cData = (Collection) collection;
            this.i_size = cData.size();
            iterator = cData.iterator();
        } else if (collection instanceof Map) {
            Map mData = (Map) collection;
            this.i_size = mData.size();
            iterator = mData.entrySet().iterator();
        } else if (collection instanceof Object[]) {
            Object[] oaData = (Object[]) collection;
            this.i_size = oaData.length;
            iterator = Arrays.asList(oaData).iterator();
        } else if (collection instanceof java.util.Iterator) {
            iterator = (Iterator) collection;
            List list = new LinkedList();
            while (iterator.hasNext())
                list.add(iterator.next());
            this.i_size = list.size();
            iterator = list.iterator();
        }
    }

    public void setProperty(String property) {
        this.property = property;
    }
}
