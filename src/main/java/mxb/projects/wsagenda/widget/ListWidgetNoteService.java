/*
 * Hands each collection-widget request a new list factory built from the request's intent.
 */
package mxb.projects.wsagenda.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class ListWidgetNoteService extends RemoteViewsService {

	@Override
	public RemoteViewsService.RemoteViewsFactory onGetViewFactory(Intent intent) {
		return (new ListRemoteViewsFactory(this.getApplicationContext(), intent));
	}

}
