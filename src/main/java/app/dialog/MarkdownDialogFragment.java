/*
 * Bottom-sheet dialog that renders markdown text. Factory.create builds the content: it puts an
 * optional level-one title before the body and turns "<br>" into newlines. It stores the result in
 * the arguments under "arg_content". onCreate reads the content back, falling back to empty, so it
 * survives recreation through the arguments. onViewCreated renders the content into the layout's
 * text view with Markwon and the inner ListItemPlugin. That plugin removes heading-break and block
 * margins, sets heading size multipliers and swaps list-item spans for versions with a wider
 * leading margin.
 */
package app.dialog;

import io.noties.markwon.AbstractMarkwonPlugin;
import io.noties.markwon.Markwon;
import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.MarkwonSpansFactory;
import io.noties.markwon.RenderProps;
import io.noties.markwon.core.CoreProps;
import io.noties.markwon.core.MarkwonTheme;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import kotlin.jvm.internal.Intrinsics;

import se.evrivik.lib.mapfragment.DimenRes;
import se.evrivik.lib.mapfragment.ResourceIdsPrimary;
import se.evrivik.lib.mapfragment.ResourceIdsTertiary;
import se.evrivik.lib.mapfragment.ThemeIds;

import kotlin.text.StringsKt;

import org.commonmark.node.ListItem;

public final class MarkdownDialogFragment extends BottomSheetDialogFragment
{
	/**
	 * Empty until onCreate reads the arguments, so rendering never gets null.
	 */
	private String content = "";
	public static final Factory FACTORY = new Factory();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle arguments = this.getArguments();
		String argContent = null;
		if (arguments != null) {
			argContent = arguments.getString("arg_content");
		}
		// Missing arguments or a missing key both give empty content.
		this.content = argContent != null ? argContent : "";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Intrinsics.checkNotNullParameter(inflater, "inflater");
		return inflater.inflate(ResourceIdsTertiary.markdownDialog, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		Intrinsics.checkNotNullParameter(view, "view");
		super.onViewCreated(view, savedInstanceState);
		TextView textView = (TextView)view.findViewById(ResourceIdsPrimary.markdownText);
		// A new Markwon instance is built each time the view is created, with the list plugin
		// added to the defaults.
		Markwon markwon = Markwon.builder(this.requireContext()).usePlugin(new ListItemPlugin()).build();
		Intrinsics.checkNotNullExpressionValue(markwon, "builder(requireContext()\u2026mMarkwonPlugin()).build()");
		markwon.setMarkdown(textView, this.content);
	}

	@Override
	public int getTheme()
	{
		return ThemeIds.bottomSheetTheme;
	}


	/**
	 * Markwon plugin that widens the leading margin of list items.
	 */
	public final class ListItemPlugin extends AbstractMarkwonPlugin
	{

		@Override
		public void configureTheme(MarkwonTheme.Builder builder)
		{
			Intrinsics.checkNotNullParameter(builder, "builder");
			// The six multipliers apply to heading levels 1 to 6, from 1.5 down to 1.0.
			builder.headingBreakHeight(0).blockMargin(0).headingTextSizeMultipliers(new float[]{1.5F, 1.4F, 1.3F, 1.2F, 1.1F, 1.0F});
		}

		@Override
		public void configureSpansFactory(MarkwonSpansFactory.Builder pSpansFactoryBuilder)
		{
			Intrinsics.checkNotNullParameter(pSpansFactoryBuilder, "builder");
			Class listItemClass = ListItem.class;
			// The margin is read in pixels once per spans-factory setup and captured by the lambda
			// below.
			int size = MarkdownDialogFragment.this.requireContext().getResources().getDimensionPixelSize(DimenRes.listItemMargin);
			// Every list item, bullet or ordered, gets its span from create.
			pSpansFactoryBuilder.setFactory(listItemClass, (pConfiguration, props) -> create(size, pConfiguration, props));
		}


		private static Object create(int pSize, MarkwonConfiguration pConfiguration, RenderProps props) {
			Intrinsics.checkNotNullParameter(pConfiguration, "config");
			Intrinsics.checkNotNullParameter(props, "props");
			Object span;
			// Bullet items get a BulletSpan. All other list items are treated as ordered.
			if (CoreProps.LIST_ITEM_TYPE.require(props) == CoreProps.ListItemType.BULLET) {
				MarkwonTheme theme = pConfiguration.theme();
				// The nesting level is passed as BulletSpan's Integer argument.
				Integer level = (Integer)CoreProps.BULLET_LIST_ITEM_LEVEL.require(props);
				span = new BulletSpan(pSize, theme, level);
			} else {
				MarkwonTheme theme = pConfiguration.theme();
				// For example, item number 3 becomes the label "3. ".
				String number = ((Number)CoreProps.ORDERED_LIST_ITEM_NUMBER.require(props)).intValue() + ". ";
				span = new NumberedSpan(pSize, theme, number);
			}

			return span;
		}

	}

	public static final class Factory {
		/**
		 * @param markdownTitle
		 * @param markdownBody
		 * @return MarkdownDialogFragment
		 */
		public final MarkdownDialogFragment create(String markdownTitle, String markdownBody) {
			Intrinsics.checkNotNullParameter(markdownTitle, "markdownTitle");
			Intrinsics.checkNotNullParameter(markdownBody, "markdownBody");
			// For example, title "Help" and body "a<br>b" give "# Help\na<br>b". An empty title
			// leaves just the body.
			String contentMath = markdownTitle.length() > 0 ? "# " + markdownTitle + "\n" + markdownBody : markdownBody;
			// The match is case-sensitive, so "<BR>" and "<br/>" are left as they are. The example
			// above becomes "# Help\na\nb".
			contentMath = StringsKt.replace(contentMath, "<br>", "\n", false);
			MarkdownDialogFragment fragment = new MarkdownDialogFragment();
			Bundle arguments = new Bundle();
			arguments.putString("arg_content", contentMath);
			fragment.setArguments(arguments);
			return fragment;
		}


		private Factory() {
		}

	}
}
