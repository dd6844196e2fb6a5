package com.ca.intertest.common;

import static org.junit.Assert.assertEquals;

import com.ca.intertest.tools.XMLFile;

import org.junit.Test;

/** A member written by xmlMember reads back from its XML with its language and version. */
public class MemberTest {

	@Test
	public void xmlRoundTripKeepsLanguageAndVersion() {
		Member member = new Member();
		member.setName("HELLOCOB");
		member.setDsn("SAMPLE.PROTSYM");
		member.setAttribute("gt_m_lang", "20");
		member.setAttribute("gt_m_cty", "V6R3");
		Member read = new Member(member.xmlMember(new XMLFile()));
		assertEquals("20", read.getAttribute("gt_m_lang"));
		assertEquals("V6R3", read.getAttribute("gt_m_cty"));
		assertEquals("HELLOCOB", read.getName());
	}
}
