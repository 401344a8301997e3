package contacts;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.categories.CategoryFilter;
import app.contact.Contact;
import app.contact.ContactAdapter;
import app.contact.ContactDialogFragment;
import app.contact.ContactMethodClickListener;
import app.http.DataLoader;
import app.http.GroupListListener;
import app.http.ImageLoader;
import app.http.LoaderListener;
import app.http.RequestInterceptor;
import se.evrivik.lib.mapfragment.BasePluginFragment;
import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.ResourceIds;
import se.evrivik.lib.mapfragment.ResourceIdsPrimary;
import se.evrivik.lib.mapfragment.ResourceIdsTertiary;
import se.evrivik.lib.mfr.plugin.ContactsPlugin;

/**
 * Lists the contacts of one category. Tapping a contact calls or mails it; with the plugin's
 * confirm_call parameter (or when the contact has both a phone number and an e-mail address) a
 * dialog asks first.
 */
public class ContactsFragment extends BasePluginFragment<ContactsPlugin> {
    private DataLoader loader;
    private ContactAdapter adapter;
    private CategoryFilter sorter;
    private Uri dataUri;
    private String categoryName;
    private String categoryLabel;
    private boolean confirmCall = true;
    private TextView emptyView;
    private LoaderListener loadCallback;

    private final ImageLoader.ImageLoaderListener avatarListener = new ImageLoader.ImageLoaderListener() {
        @Override
        public void onLoaded(ImageLoader imageLoader) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    private final View.OnClickListener contactClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Contact contact = adapter.getContact(view);
            if (contact != null) {
                openContact(contact);
            }
        }
    };

    private void openContact(Contact contact) {
        boolean email = contact.hasValue(Contact.ContactMethod.EMAIL);
        boolean phone = contact.hasValue(Contact.ContactMethod.PHONE);

        if (confirmCall || (email && phone)) {
            ContactDialogFragment.show(contact, getParentFragmentManager());
        } else if (email || phone) {
            Contact.ContactMethod method = email ? Contact.ContactMethod.EMAIL : Contact.ContactMethod.PHONE;
            new ContactMethodClickListener(contact.getContactName(), method, contact.getValue(method)).onClick(null, 0);
        }
    }

    private void populateList(List items) {
        adapter.clear();
        //noinspection unchecked
        List<Contact> tmp = new ArrayList<>(items);
        sorter.apply(tmp);
        for (Contact item : tmp) {
            adapter.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    private LoaderListener createLoadCallback() {
        if (loadCallback == null) {
            loadCallback = new GroupListListener() {
                @Override
                public void onLoaded(List items) {
                    emptyView.setText(ResourceIds.contactsEmpty);
                    populateList(items);
                }
            };
        }
        return loadCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContactsPlugin plugin = (ContactsPlugin) getPlugin();
        if (plugin == null) {
            popToBackStackTag();
            return;
        }
        MfrApplication application = MfrApplication.getInstance();

        categoryName = getArguments().getString("category_name");
        if (categoryName == null) {
            categoryName = plugin.getCategoryName();
        }
        categoryLabel = getArguments().getString("category_label");
        if (categoryLabel == null) {
            categoryLabel = plugin.getCategoryLabel();
        }
        confirmCall = plugin.isConfirmCall();

        String baseUrl = application.getRegistrationId();
        dataUri = Uri.parse(getString(ResourceIds.contactsUrl, baseUrl, application.getRegistrationName()));

        loader = DataLoader.getLoader(requireContext().getApplicationContext(), Contact.class,
                Contact.createFactory(Uri.parse(baseUrl)), application.getIdentity());
        sorter = new CategoryFilter();
        sorter.setSelectedKey(categoryName);
        adapter = new ContactAdapter(requireContext(), ResourceIdsTertiary.contactItem, avatarListener, contactClickListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceIdsTertiary.contactsView, parent, false);

        TextView title = (TextView) root.findViewById(ResourceIdsPrimary.categoryTitle);
        View separator = root.findViewById(ResourceIdsPrimary.categorySeparator);
        int visibility = categoryLabel != null ? View.VISIBLE : View.GONE;
        title.setText(categoryLabel);
        title.setVisibility(visibility);
        separator.setVisibility(visibility);

        emptyView = (TextView) root.findViewById(ResourceIdsPrimary.emptyText);
        ListView listView = (ListView) root.findViewById(ResourceIdsPrimary.contactsList);
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (loader == null) {
            return;
        }
        List data = loader.getData();
        if (!data.isEmpty()) {
            populateList(data);
        }
        emptyView.setText(ResourceIds.contactsLoading);
        loader.load(dataUri, RequestInterceptor.CacheOrServer);
        //noinspection unchecked
        loader.addCallback(createLoadCallback());
    }
}
