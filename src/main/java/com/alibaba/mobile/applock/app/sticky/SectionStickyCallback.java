/*
 * Supplies the sticky header for StickyHeaderDecoration from a SectionIndexer: it inflates the
 * section header view, binds its title text and decides for each child where the header goes.
 * getHeaderState returns -1 for no header, 1 when it has set the draw offset and 0 to keep
 * scanning. Without an indexer it always returns -1.
 */
package com.alibaba.mobile.applock.app.sticky;

import com.alibaba.mobile.applock.R;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SectionIndexer;
import android.widget.TextView;

public class SectionStickyCallback implements StickyHeaderDecoration.StickyHeaderCallback {

    private SectionIndexer sectionIndexer;

    public void setSectionIndexer(SectionIndexer sectionIndexer) {
        this.sectionIndexer = sectionIndexer;
    }

    @Override
    public View createHeaderView(RecyclerView parent) {
        // Inflated with the application context.
        return LayoutInflater.from(parent.getContext()
                .getApplicationContext()).inflate(R.layout.app_list_section, parent, false);
    }

    @Override
    public void bindHeader(View headerView, int position) {
        SectionIndexer indexer = sectionIndexer;
        if (indexer != null) {
            final int sectionId = indexer.getSectionForPosition(position);
            // -1 means the position is in no section, and the header keeps its previous text.
            if (sectionId == -1) {
                return;
            }
            Object[] sections = indexer.getSections();
            if (headerView instanceof TextView) {
                ((TextView) headerView).setText(sections[sectionId].toString());
            }
        }
    }

    @Override
    public int getHeaderState(RecyclerView parent, View child, int position, View header, Point offset) {
        SectionIndexer indexer = sectionIndexer;
        if (indexer != null) {
            final int sectionId = indexer.getSectionForPosition(position);
            if (sectionId == -1) {
                return -1;
            }

            // The child is inside a section but is not its first item.
            if (indexer.getPositionForSection(sectionId) != position) {
                // not sectionHeader
                if (header.getBottom() < child.getBottom()) {
                    offset.set(parent.getPaddingLeft(),parent.getPaddingTop());
                    return 1;
                } else {
                    return 0;
                }
            }
            final int childTop = child.getTop();
            final int paddingTop = parent.getPaddingTop();
            // The section's first item has scrolled above the top padding, so scanning continues
            // with the next child.
            if (childTop < paddingTop) {
                return 0;
            } else if (childTop == paddingTop) {
                return -1;
            }
            final int headerHeight = header.getMeasuredHeight();
            // The next section's first item pushes the header up. With top padding 0, header
            // height 40 and childTop 25, the offset y is 25 - 40 = -15, so the header is drawn 15
            // px above the top.
            if (childTop < paddingTop + headerHeight) {
                offset.set(parent.getPaddingLeft(), childTop - headerHeight);
                return 1;
            } else {
                return 0;
            }
        }
        return -1;
    }

}
