/*
 * Feeds XML strings straight to the data2 parsers and checks which elements they keep and how
 * level, type and rate strings map to the classes' constants. List here is the package's own list
 * class, not java.util.List.
 */
package com.selrifen.androidar.data.data2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

	@Test
	public void listsGoWhereTheirSectionIsAndLevelsMatchExactly() throws Exception {
		// A and B sit in mylists, C sits in an organisation, and D lies outside both sections. B's
		// "Admin" differs from "admin" only in case and lacks levelofright.
		ListsParser p = new ListsParser(RuntimeEnvironment.getApplication(), "<categorylists><mylists>"
				+ "<list name=\"A\" id=\"1\" levelofedit=\"admin\" levelofright=\"protected\"/><list name=\"B\" id=\"2\" levelofedit=\"Admin\"/></mylists>"
				+ "<organizations><organization name=\"O\" id=\"3\"><list name=\"C\" id=\"4\" levelofedit=\"view\" levelofright=\"public\"/></organization></organizations>"
				+ "<list name=\"D\" id=\"5\" levelofedit=\"edit\"/></categorylists>");
		p.startParsing();
		// D is in neither result, so a list counts only inside its section. Level words match
		// case-sensitively, and a missing levelofright reads as an empty string.
		assertEquals(2, p.getMyLists().size());
		assertEquals(List.LEVEL_ADMIN, p.getMyLists().get(0).getLevelOfEdit());
		assertEquals("protected", p.getMyLists().get(0).getLevelofright());
		assertEquals(List.LEVEL_NOT_KNOWN, p.getMyLists().get(1).getLevelOfEdit());
		assertEquals("", p.getMyLists().get(1).getLevelofright());
		assertEquals(1, p.getOtherLists().size());
		Organization o = p.getOtherLists().get(0);
		assertEquals("O", o.getName());
		assertEquals("C", o.lists.get(0).getName());
		assertEquals(List.LEVEL_VIEW, o.lists.get(0).getLevelOfEdit());
	}

	@Test
	public void organisationsUsersAndCommentsFollowTheirRules() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// An unknown level word, "nonsense" here, reads as LEVEL_EXCLUDED.
		OrganizationsParser op = new OrganizationsParser(c, "<organizations><organization name=\"O\" id=\"3\" "
				+ "levelofedituseronorganization=\"edit\" levelofeditlistonorganization=\"nonsense\"/></organizations>");
		op.startParsing();
		assertEquals(Organization.LEVEL_EDIT, op.getMyOrganizations().get(0).getLevelofedituseronorganization());
		assertEquals(Organization.LEVEL_EXCLUDED, op.getMyOrganizations().get(0).getLevelofeditlistonorganization());

		UsersParser up = new UsersParser(c, "<organization name=\"O\"><user id=\"12\" name=\"bob\" levelofedit=\"view\"/></organization><user id=\"13\"/>");
		up.startParsing();
		// the stray second root is a parse error: the user read before it stays
		assertEquals(1, up.getMembers().size());
		assertEquals("12", up.getMembers().get(0).getUser_id());
		assertEquals(User.LEVEL_VIEW, up.getMembers().get(0).getLevelOfEdit());

		// A comment with a value_rate counts as rated by its own author and keeps the rate (4).
		// The literal text "null" gives type NOTHING, not rated and a rate of -1.
		ArrayList<Comment> comments = new CommentsParser(c, "<comments>"
				+ "<comment><id_comments>5</id_comments><name_user>bob</name_user><comment_content>Nice</comment_content>"
				+ "<name_type_comment>picture</name_type_comment><value_rate>4</value_rate></comment>"
				+ "<comment><id_comments>6</id_comments><name_type_comment>null</name_type_comment><value_rate>null</value_rate></comment></comments>", false).getComments();
		assertEquals(2, comments.size());
		assertEquals("Nice", comments.get(0).comment);
		assertEquals(Comment.PICTURE, comments.get(0).which_support_for_content);
		assertTrue(comments.get(0).comment_has_been_rated_by_same_user);
		assertEquals(4, comments.get(0).comment_rate);
		assertEquals(Comment.NOTHING, comments.get(1).which_support_for_content);
		assertFalse(comments.get(1).comment_has_been_rated_by_same_user);
		assertEquals(-1, comments.get(1).comment_rate);

		// a name_model outside a model element is not a model
		assertEquals("[castle01]", new ModelsGetParser("<models><name_model>x</name_model><model><name_model>castle01</name_model></model></models>", false).get_name_models().toString());
		// Names and scene counts are kept as strings, in document order.
		CategoryParser cp = new CategoryParser("<categories><category><id_type>1</id_type><name_type>Parks</name_type><number>4</number></category></categories>", false);
		assertEquals("[Parks]", cp.getName_Category().toString());
		assertEquals("[4]", cp.getNB_scene_Category().toString());
	}
}
