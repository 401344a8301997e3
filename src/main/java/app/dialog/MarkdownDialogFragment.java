package app.dialog;

import V3.e_2;
import V3.q_2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import p4.l_2;

import se.evrivik.lib.mapfragment.DimenRes;
import se.evrivik.lib.mapfragment.ResourceIdsPrimary;
import se.evrivik.lib.mapfragment.ResourceIdsTertiary;
import se.evrivik.lib.mapfragment.ThemeIds;

import w4.d_2;

public final class MarkdownDialogFragment extends BottomSheetDialogFragment
{
	private String content = "";
	public static final Factory FACTORY = new Factory();

	@Override
	public void O0(Bundle savedInstanceState)
	{
		super.O0(savedInstanceState);
		Bundle arguments = this.I();
		String argContent = null;
		if (arguments != null) {
			argContent = arguments.getString("arg_content");
		}
		this.content = argContent != null ? argContent : "";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		l_2.e(inflater, "inflater");
		return inflater.inflate(ResourceIdsTertiary.markdownDialog, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		l_2.e(view, "view");
		super.onViewCreated(view, savedInstanceState);
		TextView textView = (TextView)view.findViewById(ResourceIdsPrimary.markdownText);
		e_2 markwon = e_2.a(this.requireContext()).b(new ListItemPlugin()).a();
		l_2.d(markwon, "builder(requireContext()\u2026mMarkwonPlugin()).build()");
		markwon.b(textView, this.content);
	}

	@Override
	public int u2()
	{
		return ThemeIds.bottomSheetTheme;
	}


	/**
	 * Markwon plugin that widens the leading margin of list items.
	 */
	public final class ListItemPlugin extends V3.a_2
	{

		@Override
		public void d(W3.c_2.a_2 builder)
		{
			l_2.e(builder, "builder");
			builder.C(0).x(0).D(new float[]{1.5F, 1.4F, 1.3F, 1.2F, 1.1F, 1.0F});
		}

		@Override
		public void e(V3.j_2.a_2 pSpansFactoryBuilder)
		{
			l_2.e(pSpansFactoryBuilder, "builder");
			Class listItemClass = G4.q_2.class;
			int size = MarkdownDialogFragment.this.requireContext().getResources().getDimensionPixelSize(DimenRes.listItemMargin);
			pSpansFactoryBuilder.b(listItemClass, (pConfiguration, props) -> create(size, pConfiguration, props));
		}


		private static Object create(int pSize, V3.g_2 pConfiguration, q_2 props) {
			l_2.e(pConfiguration, "config");
			l_2.e(props, "props");
			Object span;
			if (W3.b_2.a.c(props) == W3.b_2.a_2.BULLET) {
				W3.c_2 theme = pConfiguration.e();
				Integer level = (Integer)W3.b_2.b.c(props);
				span = new BulletSpan(pSize, theme, level);
			} else {
				W3.c_2 theme = pConfiguration.e();
				String number = ((Number)W3.b_2.c.c(props)).intValue() + ". ";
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
			l_2.e(markdownTitle, "markdownTitle");
			l_2.e(markdownBody, "markdownBody");
			String contentMath = markdownTitle.length() > 0 ? "# " + markdownTitle + "\n" + markdownBody : markdownBody;
			contentMath = d_2.l(contentMath, "<br>", "\n", false, 4, null);
			MarkdownDialogFragment fragment = new MarkdownDialogFragment();
			Bundle arguments = new Bundle();
			arguments.putString("arg_content", contentMath);
			fragment.Z1(arguments);
			return fragment;
		}


		private Factory() {
		}

	}
}
