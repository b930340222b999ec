/*
 * Static helpers for plane geometry. They work on four kinds of object: lines in the form Ax + By
 * + C = 0 with two endpoints and a segment or ray type, circles x² + y² + Dx + Ey + F = 0 with an
 * optional arc range, general conics handled through their local frame, and shaded regions. For
 * nearest points, cal_lambda and cal_theta map a point to the parameter of its nearest curve
 * point, and cal_point_in_conic maps a normalised lambda back to coordinates through
 * cal_conic_theta. The line–circle and line–conic routines return an empty array when nothing
 * meets, and otherwise two points ordered by a direction sign. A single point fills both slots.
 * Fixed tolerances (eps, 1e-5, 1e-7, 1e-2) decide the near-zero cases.
 */
package io.github.lanrano.geometry.geometry_objects;

public class Calculation {
    /**
     * Tolerance for near-zero determinants, near-axis coordinates and the cubic solve; other
     * checks use their own fixed thresholds.
     */
    static final double eps = 1e-8;
    public static double length(double dx, double dy) {
        return Math.sqrt(dx * dx + dy * dy);
    }

    public static double distance_p2p(double x1, double y1, double x2, double y2) {
        return length(x1 - x2, y1 - y2);
    }

    public static double distance_p2p(double[] p1, double[] p2) {
        return distance_p2p(p1[0], p1[1], p2[0], p2[1]);
    }

    /**
     * Computes |Ax + By + C| / √(A² + B²); A and B must not both be zero. Example: x + y − 2 = 0
     * from (0, 0) gives 2 / √2 ≈ 1.414.
     */
    public static double distance_p2l(double x, double y, double A, double B, double C) {
        return Math.abs(A * x + B * y + C) / Math.sqrt(A * A + B * B);
    }

    /**
     * Centre (−D/2, −E/2) and radius cal_r give |distance to centre − radius|, the same form
     * inside or outside. Example: D = E = 0, F = −4 is radius 2; (3, 0) gives 1.
     */
    public static double distance_p2c(double x, double y, double D, double E, double F) {
        return Math.abs(distance_p2p(x, y, -D / 2, -E / 2) - cal_r(D, E, F));
    }

    /**
     * Finds the nearest-point parameter with cal_theta, rebuilds that point in the conic's local
     * frame, maps it out with get_real_coord, then measures to (x, y). The branches match those of
     * cal_point_in_conic, so both decode the same parameter encoding.
     */
    public static double distance_p2conic(double x, double y, Conic conic) {
        double ang = cal_theta(x, y, conic);
        double[] pt;
        if (conic.conic_type == Conic.CONIC_TYPE_ELLIPSE) {
            pt = conic.get_real_coord(conic.a * Math.cos(ang), conic.b * Math.sin(ang));
        } else if (conic.conic_type == Conic.CONIC_TYPE_HYPERBOLA) {
            // values above 1 belong to the left branch of the hyperbola
            if (ang > 1) {
                // Left-branch values in (1, 3) shift back to (−1, 1), and u / (1 − |u|) stretches
                // that range over all reals for cosh/sinh. For example, u = 0.5 becomes 1.
                ang -= 2;
                ang /= 1 - Math.abs(ang);
                pt = conic.get_real_coord(-conic.a * Math.cosh(ang), conic.b * Math.sinh(ang));
            } else {
                ang /= 1 - Math.abs(ang);
                pt = conic.get_real_coord(conic.a * Math.cosh(ang), conic.b * Math.sinh(ang));
            }
        } else {
            // val = 2p cot θ is the local y and val / tan θ = 2p cot² θ the local x, a point of y²
            // = 2px.
            double val = conic.p * 2 / Math.tan(ang);
            pt = conic.get_real_coord(val / Math.tan(ang), val);
        }
        return distance_p2p(pt[0], pt[1], x, y);
    }

    /**
     * Projects the point onto the infinite line and writes the foot as endpoint1 +
     * lambda·(endpoint2 − endpoint1). Example: endpoints (0, 0), (4, 0) and point (6, 3) project
     * to (6, 0), lambda 1.5; a segment clamps this to 1, while a ray keeps it.
     */
    public static double cal_lambda(double x, double y, Line line) {
        double x1 = line.endpoint1[0], y1 = line.endpoint1[1];
        double x2 = line.endpoint2[0], y2 = line.endpoint2[1];
        double[] pt = cal_projection_point(x, y, line.A, line.B, line.C);
        double lambda;
        // Divides along the axis with the larger extent, so near-vertical or near-horizontal lines
        // avoid a tiny divisor; the endpoints must differ.
        if (Math.abs(x1 - x2) >= Math.abs(y1 - y2)) {
            lambda = (pt[0] - x1) / (x2 - x1);
        } else {
            lambda = (pt[1] - y1) / (y2 - y1);
        }
        // Clamping puts the nearest point on the drawn part: a segment keeps [0, 1], a ray [0, ∞),
        // and other types stay unbounded.
        if (line.line_type == Line.LINE_TYPE_SEGMENT) {
            if (lambda < 0) {
                lambda = 0;
            } else if (lambda > 1) {
                lambda = 1;
            }
        } else if (line.line_type == Line.LINE_TYPE_RAY) {
            if (lambda < 0) {
                lambda = 0;
            }
        }
        return lambda;
    }

    public static double cal_lambda(double[] p, Line line) {
        return cal_lambda(p[0], p[1], line);
    }

    /**
     * Gives the angle about the centre (−D/2, −E/2) in atan2's range (−π, π]. For an arc, an angle
     * outside arc_range is replaced by the angularly nearer end, so the result lies on the arc.
     */
    public static double cal_theta(double x, double y, Circle circle) {
        double theta = Math.atan2(y + circle.E / 2, x + circle.D / 2);
        if (circle.circle_type == Circle.CIRCLE_TYPE_ARC) {
            double start = circle.arc_range[0];
            double end = circle.arc_range[1];
            // For an arc that does not wrap, an outside angle below start is lifted by 2π, so the
            // gap runs from end to start + 2π, with middle (start + end)/2 + π. Example: start 0,
            // end π/2, θ = −π/4 becomes 7π/4, above 5π/4, so it snaps to start.
            if (start < end) {
                if (theta < start || theta > end) {
                    if (theta < start) {
                        theta += Math.PI * 2;
                    }
                    if (theta > (start + end) / 2 + Math.PI) {
                        theta = start;
                    } else {
                        theta = end;
                    }
                }
            } else if (theta < start && theta > end) {
                // An arc that wraps through ±π covers θ ≥ start or θ ≤ end, and its gap (end,
                // start) has middle (start + end)/2. Example: start 3π/4, end −3π/4, θ = π/2 lies
                // above 0 and snaps to start.
                if (theta > (start + end) / 2) {
                    theta = start;
                } else {
                    theta = end;
                }
            }
        }
        return theta;
    }

    public static double cal_theta(double[] p, Circle circle) {
        return cal_theta(p[0], p[1], circle);
    }

    /**
     * Returns the parameter of the nearest conic point in the encoding cal_point_in_conic reads.
     * That is θ in [−π, π] for an ellipse, the branch code for a hyperbola, and the angle
     * described below for a parabola. Unknown types give 0.
     */
    public static double cal_theta(double x, double y, Conic conic) {
        double[] transformed;
        double theta;
        double fraction;
        switch (conic.conic_type) {
            case Conic.CONIC_TYPE_PARABOLA:
                // Locally the parabola is (p t²/2, p t), i.e. y² = 2px; y is reused below to hold
                // t.
                transformed = conic.get_transformed_coord(x, y);
                x = transformed[0];
                y = transformed[1];
                // On the axis, the squared distance is stationary at t = 0 and at t² = 2(x − p)/p.
                // The second exists only for x > p; otherwise max gives the vertex. Example: p =
                // 1, x = 3 gives t = 2.
                if (Math.abs(y) < eps) {
                    y = Math.sqrt(Math.max(0, (x - conic.p) * 2 / conic.p));
                } else {
                    // Setting the derivative of the squared distance to zero gives p t³/2 + (p −
                    // x) t − |y| = 0, passed as |y|, x − p, 0, −p/2. With |y> the cubic is
                    // negative at t = 0, so a positive root exists; its sign is restored
                    // afterwards.
                    double d = Math.abs(y), e = x - conic.p, f = 0, g = -conic.p / 2;
                    double[] roots = new double[]{0, 0, 0};
                    MyMath.solveCubic(new double[] {d, e, f, g}, roots, eps);
                    y = roots[0];
                    // Takes the first root above zero; the !(y > 0) form also skips NaN.
                    if (!(y > 0)) {
                        y = roots[1];
                        if (!(y > 0)) {
                            y = roots[2];
                        }
                    }
                    if (transformed[1] < 0) {
                        y = -y;
                    }
                }
                // atan2(2t, t²) gives θ with cot θ = t/2, which cal_point_in_conic turns back into
                // (2p cot²θ, 2p cot θ) = (p t²/2, p t). For t > 0, θ falls in (0, π/2]; for t < 0,
                // in [-π/2, 0). The vertex, t = 0, is θ = π/2, where atan2(0, 0) would give 0.
                return y == 0 ? Math.PI / 2 : Math.atan2(2 * y, y * y);
            case Conic.CONIC_TYPE_HYPERBOLA:
                transformed = conic.get_transformed_coord(x, y);
                x = transformed[0];
                y = transformed[1];
                // The hyperbola (a cosh θ, b sinh θ) is solved in the first quadrant, and the
                // signs are restored at the end.
                x = Math.abs(x);
                y = Math.abs(y);
                // Only c2 is squared.
                double a = conic.a, b = conic.b, c2 = conic.c * conic.c;
                // On the axis, the derivative vanishes at sinh θ = 0 or at cosh θ = a x / (a² +
                // b²), written here with c². When that ratio is at most 1, only the vertex θ = 0
                // remains, so the argument is held at 1.
                if (y < eps) {
                    theta = MyMath.acosh(Math.max(1, a * x / c2));
                } else {
                    // Off the axis, the four candidates are read as sinh θ: the first positive one
                    // is used, else the fourth.
                    double[] ts = conic.get_perpendicular_params(x, y);
                    if (ts[0] > 0) {
                        theta = MyMath.asinh(ts[0]);
                    } else if (ts[1] > 0) {
                        theta = MyMath.asinh(ts[1]);
                    } else if (ts[2] > 0) {
                        theta = MyMath.asinh(ts[2]);
                    } else {
                        theta = MyMath.asinh(ts[3]);
                    }
                }
                if (transformed[1] < 0) {
                    theta = -theta;
                }
                // The right branch is coded in (−1, 1) and the left branch adds 2.
                // distance_p2conic and cal_point_in_conic decode this by subtracting 2 above 1 and
                // stretching with u / (1 − |u|).
                fraction = MyMath.inverseInfFunction(theta);
                if (transformed[0] < 0) {
                    fraction += 2;
                }
                return fraction;
            case Conic.CONIC_TYPE_ELLIPSE:
                transformed = conic.get_transformed_coord(x, y);
                x = transformed[0];
                y = transformed[1];
                // The ellipse (a cos θ, b sin θ) is also solved in the first quadrant, with
                // stationary condition (b² − a²) sin θ cos θ + a x sin θ − b y cos θ = 0.
                x = Math.abs(x);
                y = Math.abs(y);
                a = conic.a;
                b = conic.b;
                c2 = conic.c * conic.c;
                // At the centre, the nearest point is the end of the shorter axis: π/2 gives (0,
                // b) when b < a, else 0 gives (a, 0).
                if (x < eps) {
                    if (y < eps) {
                        if (b < a) {
                            theta = Math.PI / 2;
                        } else {
                            theta = 0;
                        }
                    } else if (!(b < a)) {
                        // On the y axis with b ≥ a, the condition also allows sin θ = b y / c²,
                        // used only while b y < c²; otherwise the co-vertex at π/2.
                        if (b * y < c2) {
                            theta = Math.asin(b * y / c2);
                        } else {
                            theta = Math.PI / 2;
                        }
                    } else {
                        theta = Math.PI / 2;
                    }
                } else if (y < eps) {
                    // On the x axis, cos θ = a x / c² applies only when a ≥ b and a x < c²;
                    // otherwise the vertex at 0.
                    if (a < b) {
                        theta = 0;
                    } else if (a * x < c2) {
                        theta = Math.acos(a * x / c2);
                    } else {
                        theta = 0;
                    }
                } else {
                    // Same candidate choice as for the hyperbola, read as sin θ.
                    double[] ts = conic.get_perpendicular_params(x, y);
                    if (ts[0] > 0) {
                        theta = Math.asin(ts[0]);
                    } else if (ts[1] > 0) {
                        theta = Math.asin(ts[1]);
                    } else if (ts[2] > 0) {
                        theta = Math.asin(ts[2]);
                    } else {
                        theta = Math.asin(ts[3]);
                    }
                }
                // Restores the quadrant: mirroring in the y axis turns θ into π − θ, and mirroring
                // in the x axis negates it.
                if (transformed[0] < 0) {
                    theta = Math.PI - theta;
                }
                if (transformed[1] < 0) {
                    theta = -theta;
                }
                return theta;
            default:
                return 0;
        }
    }

    public static double cal_theta(double[] p, Conic conic) {
        return cal_theta(p[0], p[1], conic);
    }

    /**
     * Completes the square; the result is NaN when (D² + E²)/4 < F, where no real circle exists.
     */
    public static double cal_r(double D, double E, double F) {
        return Math.sqrt((D * D + E * E) / 4 - F);
    }

    /**
     * Uses Cramer's rule; |det| < eps (near-parallel lines) gives an empty array. Example: x − 2 =
     * 0 and y − 3 = 0 give det 1, detx 2, dety 3, so (2, 3).
     */
    public static double[] cal_intersect(double A1, double B1, double C1, double A2, double B2, double C2) {
        double det = A1 * B2 - A2 * B1;
        if (Math.abs(det) < eps) {
            return new double[] {};
        } else {
            double detx = B1 * C2 - B2 * C1;
            double dety = A2 * C1 - A1 * C2;
            double x = detx / det;
            double y = dety / det;
            return new double[] {x, y};
        }
    }

    /**
     * Keeps the crossing only if it lies within both lines' segment or ray extent.
     */
    public static double[] cal_ll_intersect(Line line1, Line line2) {
        double[] result = cal_intersect(line1.A, line1.B, line1.C, line2.A, line2.B, line2.C);
        if (result.length == 0) {
            return result;
        } else if (!is_point_on_line(result, line1) || !is_point_on_line(result, line2)) {
            result = new double[] {};
        }
        return result;
    }

    /**
     * The foot of the perpendicular is the midpoint, so the image is 2·foot − point.
     */
    public static double[] cal_reflection_point(double x, double y, double A, double B, double C) {
        double[] point = cal_projection_point(x, y, A, B, C);
        point[0] = point[0] * 2 - x;
        point[1] = point[1] * 2 - y;
        return point;
    }

    /**
     * Rotates by alpha in polar form: keeps the distance to the centre and adds alpha to its atan2
     * angle. Example: (1, 0) about the origin by π/2 gives about (0, 1).
     */
    public static double[] cal_rotate_point(double x, double y, double centerX, double centerY, double alpha) {
        x -= centerX;
        y -= centerY;
        double dist = distance_p2p(x, y, 0, 0);
        double theta = alpha + Math.atan2(y, x);
        return new double[] {dist * Math.cos(theta) + centerX, dist * Math.sin(theta) + centerY};
    }

    /**
     * Maps lambda in [0, 1] linearly onto [−π, π] for an ellipse, [−1, 3] for the hyperbola's
     * branch code, and [−π/2, π/2] for a parabola. cal_conic_lambda inverts it. For example, an
     * ellipse with lambda 0.75 gives π/2.
     */
    public static double cal_conic_theta(Conic conic, double lambda) {
        switch (conic.conic_type) {
            case Conic.CONIC_TYPE_ELLIPSE:
                return (2 * lambda - 1) * Math.PI;
            case Conic.CONIC_TYPE_HYPERBOLA:
                return 4 * lambda - 1;
            case Conic.CONIC_TYPE_PARABOLA:
                return (lambda - 0.5) * Math.PI;
            default:
                return 0;
        }
    }

    public static double cal_conic_lambda(Conic conic, double theta) {
        switch (conic.conic_type) {
            case Conic.CONIC_TYPE_ELLIPSE:
                return theta / (2 * Math.PI) + 0.5;
            case Conic.CONIC_TYPE_HYPERBOLA:
                return (theta + 1) / 4;
            case Conic.CONIC_TYPE_PARABOLA:
                return theta / Math.PI + 0.5;
            default:
                return 0;
        }
    }

    public static double[] cal_point_in_conic(Conic conic, double lambda) {
        double theta = cal_conic_theta(conic, lambda);
        switch (conic.conic_type) {
            case Conic.CONIC_TYPE_ELLIPSE:
                return conic.get_real_coord(conic.a * Math.cos(theta), conic.b * Math.sin(theta));
            case Conic.CONIC_TYPE_HYPERBOLA:
                // Example: lambda 0.75 gives 2, hence u = 0 and the left vertex (−a, 0) locally;
                // lambda 0.375 gives 0.5, stretched to 1.
                if (theta > 1) {
                    theta -= 2;
                    theta /= 1 - Math.abs(theta);
                    return conic.get_real_coord(-conic.a * Math.cosh(theta), conic.b * Math.sinh(theta));
                } else {
                    theta /= 1 - Math.abs(theta);
                    return conic.get_real_coord(conic.a * Math.cosh(theta), conic.b * Math.sinh(theta));
                }
            case Conic.CONIC_TYPE_PARABOLA:
                // θ = ±π/2 makes cot θ about 0, the vertex; as θ nears 0, the point runs off along
                // the parabola.
                double val = conic.p * 2 / Math.tan(theta);
                return conic.get_real_coord(val / Math.tan(theta), val);
        }
        return new double[] {};
    }

    /**
     * Substitutes y = −(Ax + C)/B into the circle and multiplies by B² to get a x² + b x + c = 0.
     * With sign 1 the smaller x comes first, with −1 the larger. Example: y = 0 and x² + y² − 4 =
     * 0 give roots ±2, returned as (−2, 0), (2, 0).
     */
    public static double[][] cal_lc_intersect(double A, double B, double C, double D, double E, double F, int sign) {
        double a = A * A + B * B;
        double b = A * 2 * C + B * B * D - A * B * E;
        double c = C * C + B * B * F - B * C * E;
        double delta = b * b - a * c * 4;
        // With B near zero the quadratic collapses to (Ax + C)² = 0, so delta no longer tells
        // whether the line meets the circle. It is set from the centre's distance instead: 0 when
        // the line meets it, and y is solved from the circle below.
        if (Math.abs(B) < 0.00001 && delta > - 0.00001) {
            delta = distance_p2l(-D / 2, -E / 2, A, B, C) > cal_r(D, E, F) ? -1 : 0;
        }
        // A centre distance within 1e-5 of the radius counts as tangent, so rounding cannot split
        // one touching point into two or none.
        if (Math.abs(distance_p2l(-D / 2, -E / 2, A, B, C) - cal_r(D, E, F)) < 0.00001) {
            delta = 0;
        }
        double[][] result = new double[2][];
        double x1, y1, x2, y2;
        if (delta > 0) {
            x1 = (-b + Math.sqrt(delta)) / (a * 2);
            x2 = (-b - Math.sqrt(delta)) / (a * 2);
            y1 = (-A * x1 - C) / B;
            y2 = (-A * x2 - C) / B;
            if ((x2 - x1) * sign > 0) {
                result[0] = new double[] {x1, y1};
                result[1] = new double[] {x2, y2};
            } else {
                result[0] = new double[] {x2, y2};
                result[1] = new double[] {x1, y1};
            }
        } else if (delta == 0) {
            // The double root is x = −b / 2a; when B is near zero this is x = −C/A, and y comes
            // from the circle's quadratic in y.
            x1 = -b / (a * 2);
            if (Math.abs(B) < 0.00001) {
                // Held at 0 against the small negative noise of a tangent line.
                double underRadical = Math.max(0, E * E - 4 * (x1 * (x1 + D) + F));
                y1 = (-E + Math.sqrt(underRadical)) / 2;
                y2 = (-E - Math.sqrt(underRadical)) / 2;
                double[] p1 = new double[] {x1, y1};
                double[] p2 = new double[] {x1, y2};
                if ((y2 - y1) * sign > 0) {
                    result[0] = p1;
                    result[1] = p2;
                } else {
                    result[0] = p2;
                    result[1] = p1;
                }
            } else {
                result[0] = new double[] {x1, (-A * x1 - C) / B};
                // Both slots hold the same array, so changing one entry changes the other.
                result[1] = result[0];
            }
        } else {
            return new double[][] {};
        }
        return result;
    }

    /**
     * Returns nothing if either object does not exist. sign is 1 when endpoint2 has greater x, or
     * equal x and greater y, so the points come out in the order met from endpoint1 toward
     * endpoint2. Segment or ray extent is not checked.
     */
    public static double[][] cal_lc_intersect(Line line, Circle circle) {
        if (!line.is_exist || !circle.is_exist) {
            return new double[][] {};
        }
        int sign;
        double dx = line.endpoint2[0] - line.endpoint1[0];
        if (dx > 0 || (dx >= 0 && line.endpoint2[1] - line.endpoint1[1] > 0)) {
            sign = 1;
        } else {
            sign = -1;
        }
        return cal_lc_intersect(line.A, line.B, line.C, circle.D, circle.E, circle.F, sign);
    }

    /**
     * Subtracting the circle equations gives the radical line through both common points, which is
     * then cut with circle1.
     */
    public static double[][] cal_cc_intersect(Circle circle1, Circle circle2) {
        double[][] result = cal_lc_intersect(circle1.D - circle2.D, circle1.E - circle2.E, circle1.F - circle2.F, circle1.D, circle1.E, circle1.F, 1);
        if (result.length == 0) {
            return result;
        } else {
            double x1 = -circle2.D / 2, x2 = -circle1.D / 2;
            double y1 = -circle2.E / 2, y2 = -circle1.E / 2;
            // The expression is minus the cross product of (centre1 − centre2) and (point −
            // centre2). The pair is swapped when it is negative for result[0], fixing the side
            // order relative to the centre line.
            if ((y2 - y1) * result[0][0] + (x1 - x2) * result[0][1] + (x2 * y1 - x1 * y2) < 0) {
                return new double[][] {result[1], result[0]};
            } else {
                return result;
            }
        }
    }

    /**
     * Substitutes y = −(Ax + C)/B into conic.A x² + conic.B xy + conic.C y² + conic.D x + conic.E
     * y + conic.F and multiplies by B². Ordering by sign follows the circle version.
     */
    public static double[][] cal_lq_intersect(double A, double B, double C, Conic conic, int sign) {
        double a = conic.A * B * B + conic.C * A * A - conic.B * A * B;
        double b = conic.D * B * B - conic.E * A * B - conic.B * B * C + 2 * A * C * conic.C;
        double c = conic.F * B * B - conic.E * B * C + conic.C * C * C;
        double x1, x2, y1, y2;
        // A vanishing x² term leaves one linear root, such as a line parallel to a parabola's
        // axis; both slots get it.
        if (MyMath.isZero(a, 1e-5)) {
            x1 = -c / b;
            y1 = -(A * x1 + C) / B;
            // A vertical line, as x = 3 across y = x²/4, has b = 0 too. Its x is -C/A, and the
            // conic is linear in y there.
            if (Math.abs(B) < 0.00001) {
                x1 = -C / A;
                y1 = -(conic.A * x1 * x1 + conic.D * x1 + conic.F) / (conic.B * x1 + conic.E);
            }
            return new double[][]{{x1, y1}, {x1, y1}};
        }
        double delta = b * b - a * c * 4;
        // For B = 0 the quadratic becomes conic.C (Ax + C)², a perfect square, so delta is forced
        // to 0.
        if (Math.abs(B) < 0.00001) {
            delta = 0;
        }
        if (Math.abs(delta) < eps) {
            delta = 0;
        }
        double[][] result = new double[2][];
        if (delta > 0) {
            x1 = (-b + Math.sqrt(delta)) / (a * 2);
            x2 = (-b - Math.sqrt(delta)) / (a * 2);
            y1 = (-A * x1 - C) / B;
            y2 = (-A * x2 - C) / B;
            if ((x2 - x1) * sign > 0) {
                result[0] = new double[] {x1, y1};
                result[1] = new double[] {x2, y2};
            } else {
                result[0] = new double[] {x2, y2};
                result[1] = new double[] {x1, y1};
            }
        } else if (delta == 0) {
            // single x: a line that is not vertical touches there; for a vertical one, solve the
            // conic equation for y at that x
            x1 = -b / (a * 2);
            if (Math.abs(B) >= 0.00001) {
                result[0] = new double[] {x1, (-A * x1 - C) / B};
                result[1] = result[0];
                return result;
            }
            // The vertical line meets the conic where conic.C y² + (conic.B x + conic.E) y +
            // (conic.A x² + conic.D x + conic.F) = 0. A negative discriminant means it misses; a
            // positive one gives two points ordered by y and sign.
            a = conic.C;
            b = conic.B * x1 + conic.E;
            c = conic.A * x1 * x1 + conic.D * x1 + conic.F;
            delta = b * b - a * c * 4;

            if (delta < -eps) {
                return new double[][] {};
            }

            if (delta > eps) {
                y1 = (-b + Math.sqrt(delta)) / (a * 2);
                y2 = (-b - Math.sqrt(delta)) / (a * 2);
                double[] p1 = new double[] {x1, y1};
                double[] p2 = new double[] {x1, y2};
                if ((y2 - y1) * sign > 0) {
                    result[0] = p1;
                    result[1] = p2;
                } else {
                    result[0] = p2;
                    result[1] = p1;
                }
            } else {
                y1 = -b / (a * 2);
                result[0] = new double[] {x1, y1};
                result[1] = result[0];
            }
        } else {
            return new double[][] {};
        }
        return result;
    }

    /**
     * Uses the same existence check and direction sign as the circle overload; extent is not
     * checked.
     */
    public static double[][] cal_lq_intersect(Line line, Conic conic) {
        if (!line.is_exist || !conic.is_exist) {
            return new double[][] {};
        }
        int sign;
        double dx = line.endpoint2[0] - line.endpoint1[0];
        if (dx > 0 || (dx >= 0 && line.endpoint2[1] - line.endpoint1[1] > 0)) {
            sign = 1;
        } else {
            sign = -1;
        }
        return cal_lq_intersect(line.A, line.B, line.C, conic, sign);
    }

    /**
     * Assumes the point already lies on the infinite line and checks only its extent, along the
     * axis with the larger endpoint spread. Types other than segment and ray are unbounded.
     */
    public static boolean is_point_on_line(double x, double y, double x1, double y1, double x2, double y2, int line_type) {
        boolean use_x = true;
        if (Math.abs(y1 - y2) > Math.abs(x1 - x2)) {
            use_x = false;
        }
        switch (line_type) {
            case Line.LINE_TYPE_SEGMENT:
                if (use_x) {
                    // A point between the endpoints makes the product negative, with up to 1e-2
                    // allowed. Example: endpoints at x 0 and 10, x = −0.0009 gives about 0.009,
                    // which is accepted.
                    return (x - x1) * (x - x2) <= 1e-2;
                } else {
                    return (y - y1) * (y - y2) <= 1e-2;
                }
            case Line.LINE_TYPE_RAY:
                if (use_x) {
                    // The ray starts at endpoint1 and passes endpoint2. Points no nearer endpoint1
                    // than endpoint2 pass, and t1 + t2 equal to the gap, compared exactly, covers
                    // points in between.
                    double t1 = Math.abs(x - x1), t2 = Math.abs(x - x2);
                    return t1 >= t2 || t1 + t2 == Math.abs(x2 - x1);
                } else {
                    double t1 = Math.abs(y - y1), t2 = Math.abs(y - y2);
                    return t1 >= t2 || t1 + t2 == Math.abs(y2 - y1);
                }
        }

        return true;
    }

    public static boolean is_point_on_line(double x, double y, Line line) {
        return is_point_on_line(x, y, line.endpoint1[0],  line.endpoint1[1], line.endpoint2[0], line.endpoint2[1], line.line_type);
    }

    public static boolean is_point_on_line(double[] p, Line line) {
        return is_point_on_line(p[0], p[1], line);
    }

    /**
     * Tests by angle only, for a point assumed on the circle, widened by eps. start > end means
     * the arc wraps through ±π, so either bound suffices.
     */
    public static boolean is_point_on_circle(double x, double y, double centerX, double centerY, double start, double end, int circle_type) {
        if (circle_type == Circle.CIRCLE_TYPE_FULL) {
            return true;
        }
        double theta = Math.atan2(y - centerY, x - centerX);
        if (start < end) {
            return theta >= start - eps && theta <= end + eps;
        } else {
            return theta >= start - eps || theta <= end + eps;
        }
    }

    public static boolean is_point_on_circle(double x, double y, Circle circle) {
        if (circle.circle_type == Circle.CIRCLE_TYPE_FULL) {
            return true;
        }
        double theta = Math.atan2(y + circle.E / 2, x + circle.D / 2);
        double start = circle.arc_range[0];
        double end = circle.arc_range[1];
        if (start < end) {
            return theta >= start - eps && theta <= end + eps;
        } else {
            return theta >= start - eps || theta <= end + eps;
        }
    }

    public static boolean is_point_on_circle(double[] p, Circle circle) {
        return is_point_on_circle(p[0], p[1], circle);
    }

    /**
     * Checks each axis within 1e-7, not the distance.
     */
    public static boolean is_point_coincide(double x1, double y1, double x2, double y2) {
        return Math.abs(x1 - x2) <= 1e-7 && Math.abs(y1 - y2) <= 1e-7;
    }

    /**
     * Coincident points count as collinear; otherwise both cross products must be under 1e-7. That
     * tolerance is absolute, not scaled to the coordinates.
     */
    public static boolean is_point_collinear(double x1, double y1, double x2, double y2, double x3, double y3) {
        boolean result = true;
        if (is_point_coincide(x1, y1, x2, y2) || is_point_coincide(x1, y1, x3, y3) || is_point_coincide(x2, y2, x3, y3)) {
            return true;
        }
        if (Math.abs((x1 - x2) * (y1 - y3) - (y1 - y2) * (x1 - x3)) >= 1e-7) {
            result = false;
        }
        if (Math.abs((x1 - x2) * (y2 - y3) - (y1 - y2) * (x2 - x3)) >= 1e-7) {
            result = false;
        }
        return result;
    }

    /**
     * Index 0 of x and y is the centre for sector, arc and circle shades, and index 1 a rim point
     * fixing the radius. A polygon lists its vertices. Unknown types give false.
     */
    public static boolean is_point_in_shade(double x, double y, Shade shade) {
        int count;
        double len;
        double[] pt;
        switch (shade.shade_type) {
            case Shade.SHADE_TYPE_POLYGON:
                // ray casting towards the origin, counting crossed edges
                count = 0;
                for (int i = 0; i < shade.x.length; i++) {
                    int i2 = (i + 1) % shade.x.length;
                    // The first line is yX − xY = 0, through the origin and (x, y); the second is
                    // the edge from vertex i to the next, wrapping at the end.
                    pt = cal_intersect(y, -x, 0,
                                       shade.y[i] - shade.y[i2],
                                       shade.x[i2] - shade.x[i],
                                       shade.x[i] * shade.y[i2] - shade.y[i] * shade.x[i2]);
                    if (pt.length == 0) {
                        continue;
                    }
                    // A crossing counts only if it is on the edge and on the ray from (x, y)
                    // through the origin; an odd count means inside.
                    if (is_point_on_line(pt[0], pt[1], shade.x[i], shade.y[i], shade.x[i2], shade.y[i2], Line.LINE_TYPE_SEGMENT)) {
                        if (is_point_on_line(pt[0], pt[1], x, y, 0, 0, Line.LINE_TYPE_RAY)) {
                            count++;
                        }
                    }
                }
                return count % 2 == 1;
            // Angles are lifted by 2π so they run upward from the start rim point, making a
            // counter-clockwise sweep from index 1 to index 2. Example: centre origin, start (1,
            // 0), end (0, 1); (0.5, 0.5) at π/4, distance 0.71, is inside.
            case Shade.SHADE_TYPE_SECTOR:
                double x0 = shade.x[0];
                double y0 = shade.y[0];
                double x1 = shade.x[1];
                double y1 = shade.y[1];
                double x2 = shade.x[2];
                double y2 = shade.y[2];
                double theta1 = Math.atan2(y - y0, x - x0);
                double theta2 = Math.atan2(y1 - y0, x1 - x0);
                double theta3 = Math.atan2(y2 - y0, x2 - x0);
                if (theta3 < theta2) {
                    theta3 += 2 * Math.PI;
                }
                if (theta1 < theta2) {
                    theta1 += 2 * Math.PI;
                }
                if (theta1 < theta2 || theta1 > theta3) {
                    return false;
                } else {
                    double R = distance_p2p(x0, y0, x1, y1);
                    double rad = distance_p2p(x0, y0, x, y);
                    return rad <= R;
                }
            // Covers the region between the arc and the chord joining the start and end points.
            case Shade.SHADE_TYPE_ARC:
                x0 = shade.x[0];
                y0 = shade.y[0];
                x1 = shade.x[1];
                y1 = shade.y[1];
                x2 = shade.x[2];
                y2 = shade.y[2];
                theta1 = Math.atan2(y - y0, x - x0);
                theta2 = Math.atan2(y1 - y0, x1 - x0);
                theta3 = Math.atan2(y2 - y0, x2 - x0);
                if (theta3 < theta2) {
                    theta3 += 2 * Math.PI;
                }
                if (theta1 < theta2) {
                    theta1 += 2 * Math.PI;
                }
                double R = distance_p2p(x0, y0, x1, y1);
                double rad = distance_p2p(x0, y0, x, y);
                if (rad > R) {
                    return false;
                }
                // With a sweep under π, base angles of the triangle centre–start–end are (π −
                // sweep)/2. By the law of sines, the ray at φ past start meets the chord at R
                // sin(len)/sin(len + φ), and inside lies beyond. Example: sweep π/2, φ = π/4 gives
                // 0.707R.
                double distance = theta3 - theta2;
                if (distance < Math.PI) {
                    if (theta1 > theta3) {
                        return false;
                    }
                    len = (Math.PI - distance) / 2;
                    return rad > R * Math.sin(len) / Math.sin(len + (theta1 - theta2));
                } else {
                    if (theta1 < theta3) {
                        return true;
                    } else {
                        // With a sweep of π or more, the sweep directions are all inside. Past the
                        // end, the chord lies beyond the centre with base angle (sweep − π)/2, and
                        // inside lies nearer than it.
                        len = (distance - Math.PI) / 2;
                        return rad < R * Math.sin(len) / Math.sin(len + (theta1 - theta3));
                    }
                }
            case Shade.SHADE_TYPE_CIRCLE:
                return distance_p2p(shade.x[0], shade.y[0], x, y)
                        <= distance_p2p(shade.x[0], shade.y[0], shade.x[1], shade.y[1]);
        }
        return false;
    }

    /**
     * Returns true where the polynomial is not positive, which is the interior only when the
     * coefficients make it negative there. Example: x²/4 + y² − 1 gives −1 at the centre.
     */
    public static boolean is_point_in_ellipse(double x, double y, Conic conic) {
        return conic.A * x * x + conic.B * x * y + conic.C * y * y + conic.D * x + conic.E * y + conic.F <= 0;
    }

    public static boolean is_line_through_point(Line line, double x, double y) {
        if (!line.is_exist) {
            return false;
        }
        // The residual is not divided by √(A² + B²), so 1e-5 bounds distance only for unit
        // normals; the extent check follows.
        if (Math.abs(line.A * x + line.B * y + line.C) < 0.00001) {
            return is_point_on_line(x, y, line);
        } else {
            return false;
        }
    }

    public static boolean is_circle_through_point(Circle circle, double x, double y) {
        if (!circle.is_exist) {
            return false;
        }
        // The residual is the squared centre distance minus r², not the distance to the circle;
        // the arc check follows.
        if (Math.abs(x * x + y * y + circle.D * x + circle.E * y + circle.F) < 0.00001) {
            return is_point_on_circle(x, y, circle);
        } else {
            return false;
        }
    }

    /**
     * Finds where the direction from point1 through point2 leaves the square [0, w]²: steep or
     * vertical lines hit y = 0 or w, others x = 0 or w. The other coordinate is not clamped.
     * Example: (1, 1), (2, 3), w = 10 gives (5.5, 10).
     */
    public static double[] cal_point_bound(double[] point1, double[] point2, double w) {
        double x1 = point1[0], y1 = point1[1];
        double x2 = point2[0], y2 = point2[1];
        double[] result = new double[2];
        if (x1 == x2) {
            result[0] = x1;
            if (y1 < y2) {
                result[1] = w;
            } else {
                result[1] = 0;
            }
        } else {
            double k = (y1 - y2) / (x1 - x2), b = (x1 * y2 - x2 * y1) / (x1 - x2);
            if (k > 1 || k < -1) {
                if (y1 > y2) {
                    result[0] = -b / k;
                    result[1] = 0;
                } else {
                    result[0] = (w - b) / k;
                    result[1] = w;
                }
            } else {
                if (x1 > x2) {
                    result[0] = 0;
                    result[1] = b;
                } else {
                    result[0] = w;
                    result[1] = k * w + b;
                }
            }
        }
        return result;
    }

    /**
     * This is the foot of the perpendicular. Example: x + y − 2 = 0 and the origin give (1, 1).
     */
    public static double[] cal_projection_point(double x, double y, double A, double B, double C) {
        double[] result = new double[2];
        result[0] = (B * B * x - A * B * y - A * C) / (A * A + B * B);
        result[1] = (A * A * y - A * B * x - B * C) / (A * A + B * B);
        return result;
    }

    /**
     * Inclusive box test; it expects x1 ≤ x2 and y1 ≤ y2.
     */
    public static boolean is_point_in_area(double x, double y, double x1, double y1, double x2, double y2) {
        return x >= x1 && x <= x2 && y >= y1 && y <= y2;
    }
}
