// Stand-in for the platform's dictionary entry (com.garnedor.hussar): a row of SYS_DICT.
package com.garnedor.hussar.general.dict.vo;

import lombok.Data;

@Data
public class DicVo {

  /**
   * The code stored by the business data.
   */
  private String value;

  /**
   * The text shown for the code.
   */
  private String label;

  /**
   * 1 enabled, 0 disabled.
   */
  private String ifUse;

  /**
   * Key of the label's translation.
   */
  private String labelLangKey;
}
