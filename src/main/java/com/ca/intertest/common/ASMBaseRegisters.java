package com.ca.intertest.common;

import com.ca.intertest.attributes.Attribute;
import com.ca.intertest.ui.lister.ListerEditor;

/**
 * <h1>Determine the BASE register</h1>
 * <pre>
 * Description: ASM base display
 * </pre>
 */
public class ASMBaseRegisters
{
	int		bpstmt	= 0;

	public ASMBaseRegisters( ListerEditor listereditor )
	{
		bpstmt = listereditor.getBPStatement();
	}

	/**
	 * Compute the base register
	 * @param treeobject
	 * @param offset
	 * @return
	 */
	public String getBaseRegister( TreeObject treeobject, int offset )
	{
		// *******************************************************
		// Choose best base register for variable display.
		// 1. if only one base reg, use it 
		// 2. else keep the sets whose statement range covers the breakpoint
		// 3. of those, use the one with the highest value below the offset
		// 4. on a tie, use the highest register
		// *******************************************************
		String varName = treeobject.getName();
		TreeObject tree = treeobject;
		// For level 2 entries the utxxx attributes are read from the parent node.
		int level = (Integer) Attribute.getValue( "level", treeobject );   // level 2: attributes are on the parent
		if( level == 2 ) tree = treeobject.getParent();

		String utStmt = tree.getAttribute("utstmt");
		String utLstm = tree.getAttribute("utlstm");
		String utReg = tree.getAttribute("utreg");
		String utValu = tree.getAttribute("utvalu");

		// The four attributes are parallel lists separated by ":", where index i describes one
		// base-register set. An attribute made only of colons splits to length 0.
		String[] utStmts = utStmt.split(":");
		String[] utLstms = utLstm.split(":");
		String[] utRegs = utReg.split(":");
		String[] utValus = utValu.split(":");

		int utcnt = utStmts.length;

		if( utcnt == 0 )
		{
			return ( "" );
		}
		if( utcnt == 1 )
		{
			// With a single set, utReg is used whole, with no split and no range check.
			return ("R" + utReg + "." + varName);
		}

		boolean[] isGood = new boolean[utcnt];
		int hitCnt = 0;
		int reg = 0;
		int valu = 0;
		int maxreg = 0;

		for( int i = 0; i < utcnt; i++ )
		{
			// A non-numeric entry makes this throw NumberFormatException, which leaves the method.
			int stmt = Integer.valueOf( utStmts[i] );
			int lstm = Integer.valueOf( utLstms[i] );
			if( bpstmt >= stmt && bpstmt <= lstm )
			{
				isGood[i] = true;
				reg = Integer.valueOf( utRegs[i] );
				// maxreg is taken over every set covering the breakpoint, even sets the offset
				// test below rejects later.
				if( reg > maxreg ) maxreg = reg;
				hitCnt++;
				continue;
			}
			isGood[i] = false;
		}

		if( hitCnt == 0 ) return ( "" );
		if( hitCnt == 1 ) return ( "R" + Integer.toString( reg ) + "." + varName );

		int maxvalu = 0;
		hitCnt = 0;
		for( int i = 0; i < utcnt; i++ )
		{
			if( isGood[i] == false ) continue;
			valu = Integer.valueOf( utValus[i] );

			// Keeps the highest value below the offset. The zero test lets a value of 0 be taken
			// when it comes first. hitCnt counts improvements, so 1 means exactly one set
			// qualified. Example: values 0x100 and 0x200 with offset 0x180 keep 0x100.
			if( valu < offset )
			{
				if( valu > maxvalu || ( maxvalu == 0 && valu == 0 ) )
				{
					maxvalu = valu;
					hitCnt++;
					reg = Integer.valueOf( utRegs[i] );
				}
			}
			else
			{
				isGood[i] = false;
			}
		}

		if( hitCnt == 0 ) return ( "" );
		if( hitCnt == 1 ) return ( "R" + Integer.toString( reg ) + "." + varName );

		// Tie-break. Among the sets with the maximum value, the highest register is used;
		// if none is found, "" is returned.
		int bestreg = -1;
		for( int i = 0; i < utcnt; i++ )
		{
			valu = Integer.valueOf( utValus[i] );
			if( !isGood[i] ) continue;
			reg = Integer.valueOf( utRegs[i] );

			if( valu == maxvalu && reg > bestreg ) bestreg = reg;
		}
		if( bestreg >= 0 ) return ( "R" + Integer.toString( bestreg ) + "." + varName );
		return ( "" );
	}

}
