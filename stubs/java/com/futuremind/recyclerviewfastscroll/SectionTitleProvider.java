// Stand-in for the recyclerview-fastscroll library's SectionTitleProvider (not served by any registry).
package com.futuremind.recyclerviewfastscroll;

public interface SectionTitleProvider {
    String getSectionTitle(int position);
}
