package org.bitbucket.talbebex.talbebex.fragments.archive;

import java.util.List;

import org.bitbucket.talbebex.talbebex.fragments.RequestStateCallback;
import org.bitbucket.talbebex.talbebex.fragments.archive.model.ArchiveItem;

/**
 * Receives archive item lists; both outcomes do nothing and presenter is never read.
 */
class ArchivePresenter$3 implements RequestStateCallback<List<ArchiveItem>> {

    ArchivePresenter presenter;

    @Override
    public void onFailure(String message) {

    }

    @Override
    public void onSuccess(List<ArchiveItem> archiveItems) {
    }
}
