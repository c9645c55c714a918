package app.ui.favorite;

/**
 * Tells SectionDecoration where the list's sections begin and what each is called.
 */
public interface SectionHeaders {
    boolean isSectionStart(int position);

    String getSectionTitle(int position);
}
